/*
 * Cuts a TextBlock longer than the limit into smaller TextBlocks. Segments from the locale's word
 * iterator are collected in a buffer, and the buffer is flushed whenever it reaches the limit. A
 * flush cuts at the last recorded word break when one exists and keeps the rest of the buffer for
 * the next piece. A segment that overflows the buffer is appended character by character instead.
 * All pieces share the source block's attributes object, and other blocks or short text are
 * returned alone.
 */
package org.mivonia.voicelibrary.text;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the logic of splitting the text by words.
 */
public class WordSplitter implements BlockSplitter {
    @Override
    public ArrayList<TextSplitBlock> split(TextSplitBlock block, Locale locale, int maxBlockTextLength) {
        ArrayList<TextSplitBlock> splitBlocks = new ArrayList<>();
        String text;
        if (block instanceof TextSplitBlock.TextBlock) {
            if ((text = ((TextSplitBlock.TextBlock) block).getText()).length() > maxBlockTextLength) {

                BreakIterator breakIterator = BreakIterator.getWordInstance(locale);
                breakIterator.setText(text);

                BreakIterator charIt = BreakIterator.getCharacterInstance(locale);
                StringBuilder stringBuilder = new StringBuilder();

                // Buffer offset just past the latest punctuation segment, moved past whitespace
                // that directly follows it; -1 means there is no cut point, and then flushBlock
                // emits the whole buffer.
                int lastWordBreak = -1;
                int lastStartWord;
                int nextWord = breakIterator.first();
                while ((lastStartWord = nextWord) != BreakIterator.DONE && (nextWord = breakIterator.next()) != BreakIterator.DONE) {
                    // Adding this segment would overflow the limit, so the buffered text is
                    // flushed first: up to its cut point, then the rest if the segment still does
                    // not fit after it.
                    if (stringBuilder.length() + (nextWord - lastStartWord) > maxBlockTextLength) {
                        while (stringBuilder.length() > 0 && stringBuilder.length() + (nextWord - lastStartWord) > maxBlockTextLength) {
                            splitBlocks.add(flushBlock(stringBuilder, lastWordBreak, ((TextSplitBlock.TextBlock) block).getAttrs()));
                            lastWordBreak = -1;
                        }
                        // The word is too long on its own: split it by characters
                        charIt.setText(new java.text.StringCharacterIterator(text, lastStartWord, nextWord, lastStartWord));
                        // The character iterator covers only this segment but reports offsets into
                        // the full text, so they index text directly; stepping by character
                        // boundaries keeps surrogate pairs together.
                        int lastChar = charIt.first();
                        int nextChar = charIt.next();
                        while (nextChar != BreakIterator.DONE) {
                            stringBuilder.append(text, lastChar, nextChar);
                            // No break is recorded at this point, so each flush here emits the
                            // whole buffer.
                            if (stringBuilder.length() >= maxBlockTextLength) {
                                splitBlocks.add(flushBlock(stringBuilder, lastWordBreak, ((TextSplitBlock.TextBlock) block).getAttrs()));
                                lastWordBreak = -1;
                            }
                            lastChar = nextChar;
                            nextChar = charIt.next();
                        }
                    } else {
                        int lastLength = stringBuilder.length();
                        stringBuilder.append(text, lastStartWord, nextWord);
                        int character = text.codePointAt(lastStartWord);
                        // Only the segment's first code point classifies it. For "Hi, you" the
                        // comma sets the break to 3 and the following space moves it to 4, so a
                        // flush emits "Hi, " and keeps "you".
                        if (!Character.isLetterOrDigit(character)) {
                            if (Character.isSpaceChar(character)) {
                                if (lastWordBreak == lastLength) {
                                    lastWordBreak = stringBuilder.length();
                                }
                            } else {
                                lastWordBreak = stringBuilder.length();
                            }
                        }
                    }
                    // After a cut at lastWordBreak, the remainder stays in the buffer and starts
                    // the next piece.
                    if (stringBuilder.length() >= maxBlockTextLength) {
                        splitBlocks.add(flushBlock(stringBuilder, lastWordBreak, ((TextSplitBlock.TextBlock) block).getAttrs()));
                        lastWordBreak = -1;
                    }
                }
                // The leftover is emitted whole, and any recorded break is ignored.
                if (stringBuilder.length() > 0) {
                    splitBlocks.add(flushBlock(stringBuilder, -1, ((TextSplitBlock.TextBlock) block).getAttrs()));
                }
            } else {
                splitBlocks.add(block);
            }
        } else {
            splitBlocks.add(block);
        }
        return splitBlocks;
    }

    /**
     * With a positive endIndex, returns the text before it and removes that text from the buffer,
     * so buffer "Hi, you" with 4 yields "Hi, " and leaves "you". Otherwise it returns the whole
     * buffer and empties it. attrs is passed on without copying.
     */
    public final TextSplitBlock.TextBlock flushBlock(StringBuilder stringBuilder, int endIndex, SpeechAttributes attrs) {
        TextSplitBlock.TextBlock block;
        if (endIndex > 0) {
            String string = stringBuilder.substring(0, endIndex);
            block = new TextSplitBlock.TextBlock(string, attrs);
            stringBuilder.replace(0, endIndex, "");

        } else {
            block = new TextSplitBlock.TextBlock(stringBuilder.toString(), attrs);
            stringBuilder.setLength(0);
        }
        return block;
    }
}
