package org.mivonia.voicelibrary.text;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Common interface for classes implementing the splitting logic.
 */
public interface BlockSplitter {
    /**
     * Splits one {@link TextSplitBlock} of text into several blocks.
     *
     * @param block              The block to split.
     * @param locale             Voice locale language.
     * @param maxBlockTextLength Text length above which a block is split by this splitter.
     * @return List of transformed blocks.
     */
    ArrayList<TextSplitBlock> split(TextSplitBlock block, Locale locale, int maxBlockTextLength);
}
