/*
 * Produces the TextSplitBlock list in two passes. First, collect walks the parsed document
 * depth-first and appends text into one shared StringBuilder. It calls flush whenever the speech
 * attributes change or a br, break or block element is reached, so each TextBlock carries a single
 * attribute set. Then each TextBlock is cut by the line-break, sentence and word splitters in that
 * order, while delays and line breaks pass through unchanged, and pieces that are only whitespace
 * are dropped.
 */
package app.text;

import android.text.TextUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mivonia.voicelibrary.text.LineBreakSplitter;
import org.mivonia.voicelibrary.text.SentenceSplitter;
import org.mivonia.voicelibrary.text.SpeechAttributes;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.text.WordSplitter;

import app.html.DocumentParser;

/**
 * Turns the editor's markup into the blocks the player speaks: text of spans with speech-attr
 * takes their role/rate/pitch/volume (else the defaults), break elements with time-ms become
 * delays, br and block elements become line breaks. Text is then cut at line breaks and into
 * sentences, and a sentence longer than MAX_BLOCK_LENGTH at word boundaries.
 */
public class TextSegmenter {
    /**
     * Passed as the limit only to the word splitter; the line and sentence splitters get 0.
     */
    public static final int MAX_BLOCK_LENGTH = 300;

    private final LineBreakSplitter lineBreakSplitter = new LineBreakSplitter();
    private final SentenceSplitter sentenceSplitter = new SentenceSplitter();
    private final WordSplitter wordSplitter = new WordSplitter();

    public List<TextSplitBlock> segment(String markup, Locale locale, SpeechAttributes defaults) {
        List<TextSplitBlock> parsed = new ArrayList<>();
        if (!TextUtils.isEmpty(markup)) {
            Document document = DocumentParser.parse(markup);
            // Uses the document itself when it has no body.
            Element root = document.body() != null ? document.body() : document;
            StringBuilder text = new StringBuilder();
            collect(root, defaults, parsed, text);
            // Emits any text left after the last element, with the default attributes.
            flush(parsed, text, defaults);
        }

        List<TextSplitBlock> result = new ArrayList<>();
        for (TextSplitBlock block : parsed) {
            if (!(block instanceof TextSplitBlock.TextBlock)) {
                result.add(block);
                continue;
            }
            for (TextSplitBlock line : lineBreakSplitter.split(block, locale, 0)) {
                if (!(line instanceof TextSplitBlock.TextBlock)) {
                    result.add(line);
                    continue;
                }
                for (TextSplitBlock sentence : sentenceSplitter.split(line, locale, 0)) {
                    // Every sentence goes through the word splitter, which cuts only those longer
                    // than MAX_BLOCK_LENGTH.
                    for (TextSplitBlock piece : wordSplitter.split(sentence, locale, MAX_BLOCK_LENGTH)) {
                        // Non-text pieces are always kept; a text piece is kept only if it is
                        // non-empty after trimming, so a lone space between sentences is not
                        // emitted as a block.
                        if (!(piece instanceof TextSplitBlock.TextBlock)
                                || ((TextSplitBlock.TextBlock) piece).getText().trim().length() > 0) {
                            result.add(piece);
                        }
                    }
                }
            }
        }
        return result;
    }

    private void collect(Element element, SpeechAttributes attrs, List<TextSplitBlock> out, StringBuilder text) {
        for (Node node : element.childNodes()) {
            if (node instanceof TextNode) {
                // Non-breaking spaces become plain spaces before the splitters see the text.
                text.append(((TextNode) node).getWholeText().replace('\u00a0', ' '));
                continue;
            }
            // Comments and other nodes that are not elements are skipped.
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element) node;
            String tag = child.normalName();
            if ("br".equals(tag)) {
                flush(out, text, attrs);
                out.add(new TextSplitBlock.LineBreakBlock());
            } else if ("break".equals(tag)) {
                flush(out, text, attrs);
                // A break for which fromElement returns null adds nothing beyond the flush.
                TextSplitBlock.DelayTime delay = TextSplitBlock.DelayTime.fromElement(child);
                if (delay != null) {
                    out.add(delay);
                }
            } else if (child.hasAttr("speech-attr")) {
                // Flushing first keeps earlier text on the outer attributes. The clone keeps the
                // span's changes away from its parent and siblings, and the flush after it emits
                // the span's text with childAttrs. Nested spans stack, since an inner clone starts
                // from the outer span's attributes.
                flush(out, text, attrs);
                SpeechAttributes childAttrs = attrs.clone();
                TextSplitBlock.TextBlock.readAttrs(child, childAttrs);
                collect(child, childAttrs, out, text);
                flush(out, text, childAttrs);
            } else if (child.isBlock()) {
                flush(out, text, attrs);
                collect(child, attrs, out, text);
                flush(out, text, attrs);
                out.add(new TextSplitBlock.LineBreakBlock());
            } else {
                // Inline elements without speech-attr add their text to the same buffer, so it
                // joins the surrounding text in one block.
                collect(child, attrs, out, text);
            }
        }
    }

    private static void flush(List<TextSplitBlock> out, StringBuilder text, SpeechAttributes attrs) {
        if (text.length() > 0) {
            // Each block gets its own copy of the attributes. An empty buffer emits nothing, so
            // back-to-back flushes add no empty blocks.
            out.add(new TextSplitBlock.TextBlock(text.toString(), attrs.clone()));
            text.setLength(0);
        }
    }
}
