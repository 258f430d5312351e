/*
 * Refines one text block by running it through the line-break, sentence and word splitters in that
 * order. Every block one stage returns is fed into the next stage. Each splitter passes short
 * blocks through unchanged, so a later stage only cuts pieces that are still over the limit.
 */
package org.mivonia.voicelibrary.text;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The chain of splitters.
 */
public class BlockSplitPipeline {
    public ArrayList<BlockSplitter> splitters = new ArrayList<>();

    public BlockSplitPipeline() {
        splitters.add(new LineBreakSplitter());
        splitters.add(new SentenceSplitter());
        splitters.add(new WordSplitter());
    }

    /**
     * The returned list holds what the last splitter emitted, in text order; the input block is
     * the only entry of the first round.
     */
    public ArrayList<TextSplitBlock> split(TextSplitBlock.TextBlock block, Locale locale, int maxLength) {
        ArrayList<TextSplitBlock> blocks = new ArrayList<>();
        ArrayList<TextSplitBlock> temp = new ArrayList<>();
        blocks.add(block);
        for (BlockSplitter splitter : splitters) {

            for (TextSplitBlock inBlock : blocks) {
                temp.addAll(splitter.split(inBlock, locale, maxLength));
            }
            blocks.clear();

            // Swap so this stage's output becomes the next stage's input, and the just-cleared
            // list is reused as the empty output buffer for the next round.
            ArrayList<TextSplitBlock> t = temp;
            temp = blocks;
            blocks = t;
        }
        return blocks;
    }
}
