// Stand-in for GuideME's LytFlowText: a run of plain text in a paragraph.
package guideme.document.flow;

public class LytFlowText {
    private final String text;

    private LytFlowText(String text) {
        this.text = text;
    }

    public static LytFlowText of(String text) {
        return new LytFlowText(text);
    }

    public String getText() {
        return text;
    }
}
