/*
 * Callbacks an engine makes while speaking a block: start, progress, raw output chunks with their
 * text range, errors, and end with duration and success.
 */
package app.speech;

import org.mivonia.voicelibrary.text.TextSplitBlock;

public interface TtsListener {

    void onBlockEnd(TextSplitBlock block, long durationMs, boolean succeeded);

    void onError(int what, int errorCode, String message, TextSplitBlock block);

    void onBlockStart(TextSplitBlock block);

    void onProgress(int progress);

    int onOutput(byte[] data, int length, int dataType, int textOffset, int textLength);
}
