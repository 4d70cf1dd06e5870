// Stand-in for GuideME's LytParagraph: a paragraph of text runs.
package guideme.document.block;

import guideme.document.flow.LytFlowText;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class LytParagraph extends LytBlock {
    private final List<LytFlowText> content = new ArrayList<>();

    public void append(LytFlowText text) {
        content.add(text);
    }

    public List<LytFlowText> getContent() {
        return content;
    }

    /** The paragraph's text, runs joined. */
    public String getText() {
        return content.stream().map(LytFlowText::getText).collect(Collectors.joining());
    }
}
