// Stand-in for the host runner: loads glue into the Clojure backend and runs a plain-text
// feature file with it. Usage: Runner <glue folder> <feature file>
package cucumber.runtime;

import cucumber.runtime.io.Resource;
import cucumber.runtime.snippets.FunctionNameGenerator;
import gherkin.pickles.PickleStep;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class Runner implements Glue {
    public final List<StepDefinition> stepDefinitions = new ArrayList<>();

    @Override
    public void addStepDefinition(StepDefinition stepDefinition) {
        stepDefinitions.add(stepDefinition);
    }

    // Runs the first definition that matches the step
    public String run(Backend backend, String keyword, PickleStep step) {
        for (StepDefinition definition : stepDefinitions) {
            List<String> arguments = definition.matchedArguments(step);
            if (arguments != null) {
                try {
                    definition.execute(arguments.toArray());
                    return "passed";
                } catch (Throwable t) {
                    return "failed: " + t.getMessage();
                }
            }
        }
        return "undefined\n" + backend.getSnippet(step, keyword, new FunctionNameGenerator());
    }

    // A ResourceLoader over the file system
    public static Iterable<Resource> files(String path, String suffix) {
        try (Stream<Path> files = Files.walk(Path.of(path))) {
            return files.filter(file -> file.toString().endsWith(suffix)).sorted().<Resource>map(file -> new Resource() {
                public String getPath() {
                    return file.toString();
                }

                public InputStream getInputStream() throws IOException {
                    return Files.newInputStream(file);
                }
            }).toList();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Runner glue = new Runner();
        Backend backend = new cucumber.runtime.clj.Backend(Runner::files);
        backend.loadGlue(glue, List.of(args[0]));
        boolean inScenario = false;
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String text = line.trim(), keyword = text.split(" ")[0];
            if (text.startsWith("Scenario:")) {
                if (inScenario) backend.disposeWorld();
                backend.buildWorld();
                inScenario = true;
                System.out.println(text);
            } else if (text.matches("(Given|When|Then|And|But) .*")) {
                PickleStep step = new PickleStep(text.substring(keyword.length() + 1));
                System.out.println("  " + text + ": " + glue.run(backend, keyword + " ", step));
            }
        }
        if (inScenario) backend.disposeWorld();
    }
}
