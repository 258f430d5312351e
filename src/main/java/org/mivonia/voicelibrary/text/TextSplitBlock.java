/*
 * Defines the pieces a text is split into (text runs, line breaks and pauses) and renders each as
 * jsoup markup nodes through toNodes. A block may carry a speech id, where -1 means none, written
 * out as a "speech" attribute. TextBlock writes its settings as speech-* attributes and can read
 * them back from an element with clamping. DelayTime does the same for a pause length kept in
 * "time-ms". The splitters produce TextBlock and LineBreakBlock instances.
 */
package org.mivonia.voicelibrary.text;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Base class of syntax tree nodes which have identification, individual speech settings and duration to export to TTS engine.
 */
public abstract class TextSplitBlock {
    /**
     * -1 means no id is assigned; TextBlock and DelayTime then omit the speech attribute.
     */
    public int speechId = -1;

    /**
     * The method that constructs the syntax elements of markup from this block.
     */
    public abstract List<Node> toNodes();

    /**
     * Each call builds a new span with the "&nbsp;" entity, placed after exported blocks to
     * separate them.
     */
    public static Element createSpacer() {
        Element spacer = new Element("span");
        spacer.html("&nbsp;");
        return spacer;
    }

    public int getSpeechId() {
        return speechId;
    }

    /**
     * For id 7 this gives [speech="7"]; with no id set it contains -1.
     */
    public String speechTag() {
        return "[speech=\"" + getSpeechId() + "\"]";
    }

    /**
     * Sets the speech id assigned to this block.
     */
    public void setSpeechId(int speechId) {
        this.speechId = speechId;
    }

    /**
     * @see LineBreakSplitter
     */
    public static class LineBreakBlock extends TextSplitBlock {
        @Override
        public List<Node> toNodes() {
            // A bare br element: line breaks carry no speech id or speech attributes.
            return Collections.singletonList(new Element("br"));
        }
    }

    /**
     * The transformed into a simple text element.
     */
    public static class TextBlock extends TextSplitBlock {
        /**
         * May be null, in which case writeAttrs adds nothing; LineBreakSplitter and
         * SentenceSplitter give each piece its own copy, while WordSplitter shares the source's
         * object.
         */
        public SpeechAttributes attrs;
        public String text;

        /**
         * Controls whether toNodes writes speech-role; createDiffSpan always writes it.
         */
        public boolean includeRole = false;

        public TextBlock(String text, SpeechAttributes attributes) {
            this.text = text;
            this.attrs = attributes;
        }

        /**
         * The empty speech-attr attribute acts as a marker, because readAttrs ignores the other
         * speech-* attributes when it is absent.
         */
        public static void writeAttrs(Element element, SpeechAttributes attrs, boolean includeRole) {
            if (attrs != null) {
                element.attr("speech-attr", "");
                element.attr("speech-pitch", String.valueOf(attrs.getPitch()));
                element.attr("speech-vol", String.valueOf(attrs.getVolume()));
                element.attr("speech-speed", String.valueOf(attrs.getSpeed()));
                if (includeRole) {
                    element.attr("speech-role", attrs.getRole());
                }
            }
        }

        /**
         * Builds a span carrying every speech attribute, role included, plus a diff-role attribute
         * holding the role argument.
         */
        public static Element createDiffSpan(String role, SpeechAttributes attrs) {
            Element diffRole = new Element("span");
            writeAttrs(diffRole, attrs, true);
            diffRole.attr("diff-role", role);
            return diffRole;
        }

        /**
         * Unparseable input falls back to 50 and the result is clamped to 0–100: "150" gives 100,
         * "-5" gives 0 and "abc" gives 50.
         */
        public static int parsePercent(String value) {
            int percent;
            try {
                percent = Integer.parseInt(value);
            } catch (Throwable e) {
                e.printStackTrace();
                percent = 50;
            }
            return Math.min(100, Math.max(0, percent));
        }

        /**
         * Overwrites only the fields whose attribute is present and non-empty, so attrs should
         * already hold defaults; nothing changes without the speech-attr marker.
         */
        public static void readAttrs(Element element, SpeechAttributes attrs) {
            if (element.attributes().hasKey("speech-attr")) {
                if (!TextUtils.isEmpty(element.attr("speech-vol"))) {
                    attrs.setVolume(parsePercent(element.attr("speech-vol")));
                }
                if (!TextUtils.isEmpty(element.attr("speech-speed"))) {
                    attrs.setSpeed(parsePercent(element.attr("speech-speed")));
                }
                if (!TextUtils.isEmpty(element.attr("speech-pitch"))) {
                    attrs.setPitch(parsePercent(element.attr("speech-pitch")));
                }
                if (!TextUtils.isEmpty(element.attr("speech-role"))) {
                    attrs.setRole(element.attr("speech-role"));
                }
            }
        }

        @Override
        public List<Node> toNodes() {
            Element span = new Element("span");
            if (speechId != -1) {
                span.attr("speech", String.valueOf(speechId));
            }
            writeAttrs(span, attrs, includeRole);
            // text() stores the content as a text node, so markup characters in the block stay
            // literal when rendered.
            span.text(text);
            return Collections.singletonList(span);
        }

        public void appendText(String txt) {
            this.text += txt;
        }

        public SpeechAttributes getAttrs() {
            return attrs;
        }

        public String getText() {
            return text;
        }

        /**
         * Returns two nodes: the role span wrapping the text, then a spacer. Empty or null text
         * gets "&nbsp;" instead.
         */
        public List<Node> toDiffNodes(String role) {
            Element diffRole = createDiffSpan(role, attrs);

            List<Node> block = new ArrayList<>();
            Element textElement = new Element("span");
            if (!TextUtils.isEmpty(text)) {
                textElement.text(text);
            } else {
                textElement.html("&nbsp;");
            }

            diffRole.appendChild(textElement);
            block.add(diffRole);
            block.add(createSpacer());

            return block;
        }

        public void setIncludeRole(boolean includeRole) {
            this.includeRole = includeRole;
        }
    }

    /**
     * The transformed into an attribute element.
     */
    public static class DelayTime extends TextSplitBlock {
        /**
         * Pause length in milliseconds; values parsed from markup are limited to 0–10000.
         */
        public int delayMs;

        public DelayTime(int delayMs) {
            this.delayMs = delayMs;
        }

        /**
         * Returns null when time-ms is missing or empty, so callers must check the result before
         * using it.
         */
        public static TextSplitBlock.DelayTime fromElement(Element element) {
            if (!TextUtils.isEmpty(element.attr("time-ms"))) {
                return new TextSplitBlock.DelayTime(parseDelayMs(element.attr("time-ms")));
            }
            return null;
        }

        /**
         * Unparseable input becomes 10 ms and any result is clamped to 0–10000, so "25000" gives
         * 10000.
         */
        public static int parseDelayMs(String value) {
            int delayMs;
            try {
                delayMs = Integer.parseInt(value);
            } catch (Throwable e) {
                e.printStackTrace();
                delayMs = 10;
            }
            return Math.min(10000, Math.max(0, delayMs));
        }

        @Override
        public List<Node> toNodes() {
            List<Node> block = new ArrayList<>(2);
            // Renders as a custom break element with class icon-clock, holding a time child and
            // followed by a spacer.
            Element span = new Element("break");
            span.attr("time-ms", String.valueOf(delayMs));
            if (speechId != -1) {
                span.attr("speech", String.valueOf(speechId));
            }

            // Double-brace initialisation creates an anonymous HashSet subclass holding the single
            // class name.
            span.classNames(new HashSet<String>() {{
                add("icon-clock");
            }});

            Element time = new Element("time");
            // Milliseconds become seconds shown with at most one decimal, so 1500 gives "1.5S" and
            // 2000 gives "2S".
            float seconds = delayMs * 1f / 1000f;
            time.attr("clock-time", new DecimalFormat("#.#").format(seconds) + "S");
            span.appendChild(time);

            block.add(span);
            block.add(createSpacer());
            return block;
        }

        public int getDelayMs() {
            return delayMs;
        }
    }
}
