// Stand-in for the host runner's Backend: what the runner asks of a backend plug-in.
package cucumber.runtime;

import cucumber.runtime.snippets.FunctionNameGenerator;
import gherkin.pickles.PickleStep;

import java.util.List;

public interface Backend {
    void loadGlue(Glue glue, List<String> gluePaths);
    void setUnreportedStepExecutor(UnreportedStepExecutor executor);
    void buildWorld();
    void disposeWorld();
    String getSnippet(PickleStep step, String keyword, FunctionNameGenerator functionNameGenerator);
}
