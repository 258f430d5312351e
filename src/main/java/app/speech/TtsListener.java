package app.speech;

import org.mivonia.voicelibrary.text.TextSplitBlock;

public interface TtsListener {

    void onBlockStart(TextSplitBlock block, long bytesPerSec, boolean isCache);

    void onSentenceSegment(int start, int length, String text, TextSplitBlock block);

    void onBlockEnd(TextSplitBlock block);

    void onProgress(int progress);

    /**
     * The returned int is a status handed back to the engine.
     */
    int onOutput(byte[] data, int offset, int length, int dataType, int dataInd);
}
