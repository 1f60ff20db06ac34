// Stand-in for the host runner's UnreportedStepExecutor.
package cucumber.runtime;

public interface UnreportedStepExecutor {
}
