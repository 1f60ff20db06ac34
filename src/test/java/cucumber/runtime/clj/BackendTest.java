/*
 * Tests the Clojure backend end to end through the stub Runner. Each test writes Clojure glue into
 * a temporary folder, loads it into the Runner, and runs step texts through it. The Runner's
 * "passed", "failed: message" or "undefined" result strings show whether steps match, how load
 * errors are reported, what snippet is generated, and whether the world is rebuilt for each
 * scenario.
 */
package cucumber.runtime.clj;

import clojure.lang.IDeref;
import cucumber.runtime.Runner;
import cucumber.runtime.UnreportedStepExecutor;
import gherkin.pickles.PickleStep;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class BackendTest {
    /**
     * The Given step stores its two captured strings under :kept in the world. The Then step
     * compares the world's pr-str form with its capture and throws that form on a mismatch, so a
     * failure message shows the actual world.
     */
    private static final String GLUE = "(Given #\"^I keep (\\d+) and (\\w+)$\" [a b] (swap! world assoc :kept [a b]))\n"
            + "(Then #\"^the world is (.*)$\" [s] (when-not (= s (pr-str @world)) (throw (Exception. (pr-str @world)))))";
    private final Backend backend = new Backend(Runner::files);
    private final Runner glue = new Runner();

    /**
     * Each load uses a fresh temporary folder, so earlier files are not reloaded, but step
     * definitions keep accumulating in the same glue.
     */
    private void load(String name, String code) throws Exception {
        Path folder = Files.createTempDirectory("glue");
        Files.writeString(folder.resolve(name), code);
        backend.loadGlue(glue, List.of(folder.toString()));
    }

    private String run(String text) {
        return glue.run(backend, "Given ", new PickleStep(text));
    }

    private long matches(String text) {
        // Counts every loaded definition that matches, so a result of 1 means exactly one pattern
        // applies.
        return glue.stepDefinitions.stream().filter(d -> d.matchedArguments(new PickleStep(text)) != null).count();
    }

    @Test
    public void loadedStepsMatchAndRunWithTheCapturedStrings() throws Exception {
        load("steps.clj", GLUE);
        backend.buildWorld();
        assertEquals(1, matches("I keep 5 and red"));
        assertEquals("passed", run("I keep 5 and red"));
        // Captures arrive as strings, so the kept vector prints as ["5" "red"] rather than [5
        // "red"].
        assertEquals("passed", run("the world is {:kept [\"5\" \"red\"]}"));
        assertEquals(0, matches("I eat 5"));
    }

    @Test
    public void aGlueFileThatDoesNotLoadIsNamed() throws Exception {
        try {
            // The closing parenthesis is missing, so reading this glue must fail.
            load("broken.clj", "(Given #\"^x$\" []");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("broken.clj"));
        }
    }

    @Test
    public void theSnippetDefinesTheUndefinedStep() throws Exception {
        // With no glue loaded, run returns "undefined\n" followed by the snippet, and the prefix
        // is cut off. In the expected snippet, 5 becomes (\d+), the quoted word becomes a
        // quoted-group capture, and the parentheses are escaped.
        String text = "I have 5 \"red\" cukes (each)", snippet = run(text).substring("undefined\n".length());
        assertEquals("(Given #\"^I have (\\d+) \\\"([^\\\"]*)\\\" cukes \\(each\\)$\" [arg1 arg2]\n"
                + "  (throw (Exception. \"pending\")))", snippet);
        load("snippet.clj", snippet);
        // Index 0 works because the snippet is the only definition loaded in this test.
        assertEquals(List.of("5", "red"), glue.stepDefinitions.get(0).matchedArguments(new PickleStep(text)));
        assertEquals("failed: pending", run(text));
    }

    @Test
    public void eachScenarioHasItsOwnWorld() throws Exception {
        load("steps.clj", GLUE);
        backend.buildWorld();
        run("I keep 5 and red");
        // Within one scenario, the world still holds what the earlier step kept.
        assertEquals("failed: {:kept [\"5\" \"red\"]}", run("the world is {}"));
        backend.disposeWorld();
        // After disposeWorld, the test expects the world to print as nil.
        assertEquals("passed", run("the world is nil"));
        backend.buildWorld();
        // A rebuilt world starts as an empty map.
        assertEquals("passed", run("the world is {}"));
        UnreportedStepExecutor executor = new UnreportedStepExecutor() {};
        backend.setUnreportedStepExecutor(executor);
        // The backend's state must dereference to a map that holds the executor as one of its
        // values.
        assertTrue(((Map) ((IDeref) backend.state).deref()).containsValue(executor));
    }
}
