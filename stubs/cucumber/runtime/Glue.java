// Stand-in for the host runner's Glue: takes the step definitions that glue files declare.
package cucumber.runtime;

public interface Glue {
    void addStepDefinition(StepDefinition stepDefinition);
}
