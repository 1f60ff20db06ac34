// Stand-in for the host runner's StepDefinition.
package cucumber.runtime;

import gherkin.pickles.PickleStep;

import java.util.List;

public interface StepDefinition {
    // The captured arguments, or null when the step does not match
    List<String> matchedArguments(PickleStep step);

    void execute(Object[] args) throws Throwable;
}
