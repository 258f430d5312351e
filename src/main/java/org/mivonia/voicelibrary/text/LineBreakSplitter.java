/*
 * Splits a TextBlock longer than the limit at each run of newline characters. The text between
 * runs becomes TextBlocks with their own copies of the attributes, and each run is replaced by a
 * LineBreakBlock. Other blocks and short text are returned alone.
 */
package org.mivonia.voicelibrary.text;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the logic of breaking text by line break marks.
 *
 * @see TextSplitBlock.LineBreakBlock
 */
public class LineBreakSplitter implements BlockSplitter {
    /**
     * A whole run of CR and LF characters counts as one break, so "a\r\n\r\nb" yields "a", one
     * LineBreakBlock, then "b".
     */
    public static final Pattern NEWLINES = Pattern.compile("[\\n\\r]+");

    @Override
    public ArrayList<TextSplitBlock> split(TextSplitBlock block, Locale locale, int maxBlockTextLength) {
        ArrayList<TextSplitBlock> out = new ArrayList<>();
        if (block instanceof TextSplitBlock.TextBlock && ((TextSplitBlock.TextBlock) block).getText().length() > maxBlockTextLength) {
            Matcher matcher = NEWLINES.matcher(((TextSplitBlock.TextBlock) block).getText());
            StringBuffer term = new StringBuffer();
            while (matcher.find()) {
                // Clearing term first leaves only the text since the previous run; the empty
                // replacement drops the newline run itself.
                term.setLength(0);
                matcher.appendReplacement(term, "");
                String frag = term.toString();
                // Because runs are merged, an empty fragment only arises when the text starts with
                // a newline, and it is skipped rather than becoming an empty TextBlock.
                if (frag.length() > 0) {
                    out.add(new TextSplitBlock.TextBlock(frag, ((TextSplitBlock.TextBlock) block).getAttrs().clone()));
                }
                if (matcher.group(0) != null) {
                    out.add(new TextSplitBlock.LineBreakBlock());
                }
            }

            // appendTail gathers the text after the last run; it is empty when the text ends with
            // a newline, so no trailing block is added.
            term.setLength(0);
            matcher.appendTail(term);
            if (term.length() > 0) {
                String frag = term.toString();
                out.add(new TextSplitBlock.TextBlock(frag, ((TextSplitBlock.TextBlock) block).getAttrs().clone()));
            }
        } else {
            out.add(block);
        }
        return out;
    }
}
