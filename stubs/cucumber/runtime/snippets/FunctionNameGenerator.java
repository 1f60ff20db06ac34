// Stand-in for the host runner's FunctionNameGenerator.
package cucumber.runtime.snippets;

public class FunctionNameGenerator {
}
