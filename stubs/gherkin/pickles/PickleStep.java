// Stand-in for the host runner's PickleStep: a step's text.
package gherkin.pickles;

public class PickleStep {
    private final String text;

    public PickleStep(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
