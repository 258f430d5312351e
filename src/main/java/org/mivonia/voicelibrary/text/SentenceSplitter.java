/*
 * Splits a TextBlock longer than the limit into one TextBlock per sentence, as found by the
 * locale's sentence BreakIterator, each with its own copy of the attributes. A sentence that is
 * still over the limit is kept whole here; other blocks and short text are returned alone.
 */
package org.mivonia.voicelibrary.text;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the logic of breaking the text into sentences.
 */
public class SentenceSplitter implements BlockSplitter {
    @Override
    public ArrayList<TextSplitBlock> split(TextSplitBlock block, Locale locale, int maxBlockTextLength) {
        ArrayList<TextSplitBlock> splitBlocks = new ArrayList<>();
        String text;
        if (block instanceof TextSplitBlock.TextBlock
                && (text = ((TextSplitBlock.TextBlock) block).getText()).length() > maxBlockTextLength) {
            BreakIterator sentences = BreakIterator.getSentenceInstance(locale);
            sentences.setText(text);
            int start;
            int end = sentences.first();
            // Each pair of consecutive boundaries bounds one sentence, so the pieces cover the
            // whole text: "Hi. Bye." has boundaries 0, 4 and 8 and yields "Hi. " and "Bye.".
            while ((start = end) != BreakIterator.DONE && (end = sentences.next()) != BreakIterator.DONE) {
                splitBlocks.add(new TextSplitBlock.TextBlock(text.substring(start, end), ((TextSplitBlock.TextBlock) block).getAttrs().clone()));
            }
        } else {
            splitBlocks.add(block);
        }
        return splitBlocks;
    }
}
