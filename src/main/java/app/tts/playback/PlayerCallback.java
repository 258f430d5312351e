package app.tts.playback;

import speech.SpeechRequest;

/**
 * Each callback carries the request it refers to, and progress is passed as a float.
 */
public interface PlayerCallback {
    public void onSegmentStart(SpeechRequest request, String text);

    public void onRateChanged(SpeechRequest request, float progress);

    public void onFailed(SpeechRequest request, int errCode, String sid, String reason);

    public void onFinished(SpeechRequest request);
}
