/*
 * Writes synthesized speech to a file instead of a speaker, reusing TtsPlayer's callback flow.
 * startExport stores the path and callback, then start leads to onPrepare, which reports start,
 * obtains a synthesis client with the export type, loads the native audio library, recreates the
 * output file and opens a PcmConvert on it. PCM arrives through onWrite into that converter,
 * onProgress reports a fraction of the total duration, and onStop closes the converter and reports
 * completion. Seek, buffering, pause and resume do nothing here.
 */
package app.tts.playback;

import android.content.Context;
import android.os.Looper;

import com.mivonia.audio.AudioNative;
import com.mivonia.audio.format.PcmConvert;

import java.io.File;
import java.util.List;

import contracts.TtsConfig;
import logging.Logger;
import app.player.ResourceIds;
import speech.SpeechRequest;
import app.tts.TtsQuotaManager;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.tts.aws.SessionException;

/**
 * 导出播放消息的管理类
 *
 * <p>Description:导出播放消息的管理类</p>
 */
public class SpeechExportManager extends TtsPlayer {
    public String outputPath;
    /**
     * Cleared in onStop, so callbacks after a stop reach no one.
     */
    public PlayerCallback listener;
    public TtsQuotaManager synthesizer;

    private static final String TAG = "SpeechExportManager";

    public PcmConvert pcmConverter;

    public SpeechExportManager(Context context, TtsConfig config, int playSampleRate, Looper looper) {
        super(context, config, playSampleRate, looper);
        synthesizer = TtsQuotaManager.getInstance(context, config.getProvider());
    }

    @Override
    public void onSeek(SpeechRequest data) {

    }

    @Override
    public void onBuffering(SpeechRequest data) {

    }

    @Override
    public void onPause(SpeechRequest data) {

    }

    @Override
    public void onResume(SpeechRequest data) {

    }

    /**
     * Stops first, then reports the failure together with the output path.
     */
    @Override
    public void onError(SpeechRequest data, int code, String message) {
        stop();
        if (null != listener) {
            listener.onFailed(data, code, outputPath, message);
        }
    }

    @Override
    public void onProgress(SpeechRequest data, long currentPosition, int bytesPerMs, long totalDuration,
                           boolean isLastSegment, int currentBlockIdx, int segmentIdx, int highlightStart,
                           int highlightCount, int nextHighlightIdx) {
        if (null != listener) {
            // The fraction is position over total, for example 30000 of 120000 gives 0.25; a total
            // of 0 or less gives 0 instead of being divided by.
            listener.onProgress(data, totalDuration > 0 ? (currentPosition * 1.0f / totalDuration) : 0f);
        }
    }

    @Override
    public boolean onPrepare(SpeechRequest data, List<TextSplitBlock> list) {
        if (null != listener) {
            Logger.info(TAG, "on start");
            listener.onStart(data, outputPath);
        }

        try {
            synthesizer.obtainPollyClient(data, list, SpeechType.EXPORT, true);
        } catch (SessionException e) {
            e.printStackTrace();
            onError(data, e.getErrorCode(), e.getErrorMsg());
            return false;
        }

        if (!AudioNative.loadLibrary()) {
            onError(data, -11, context.getString(ResourceIds.errorLoadAudioLibrary));
            return false;
        }

        try {
            Logger.info(TAG, "path %s", outputPath);
            File destFile = new File(outputPath);

            // Any earlier file at the path is removed so the export starts from an empty file;
            // only a thrown exception here leads to -9.
            if (destFile.exists()) {
                destFile.delete();
            }
            destFile.createNewFile();
        } catch (Throwable e) {
            e.printStackTrace();
            onError(data, -9, context.getString(ResourceIds.errorCreateExportFile));
            return false;
        }

        pcmConverter = new PcmConvert();
        if (pcmConverter.openOutFile(outputPath) != 0) {
            onError(data, -13, context.getString(ResourceIds.errorOpenExportFile));
            return false;
        }
        return true;
    }

    @Override
    public void onStop(SpeechRequest data, boolean eof) {
        if (null != pcmConverter) {
            pcmConverter.close();
            pcmConverter = null;
        }
        // The finish is only reported when the text ran to the end. The listener is then dropped, so
        // a later stop sends nothing.
        if (eof) {
            if (null != listener) {
                listener.onFinished(data);
            }
        }
        listener = null;
    }

    @Override
    public int onWrite(SpeechRequest data, byte[] pcmData, int offset, int size) {
        // The converter reads from index 0, so data at an offset is copied out first.
        if (offset != 0) {
            pcmData = java.util.Arrays.copyOfRange(pcmData, offset, offset + size);
        }
        // Returns the converter's own result for the write.
        return pcmConverter.writePcmData(pcmData, size, false);
    }

    /**
     * The path and listener must be set before start, because the callbacks read them.
     */
    public void startExport(SpeechRequest request, String outputPath, PlayerCallback listener) {
        this.outputPath = outputPath;
        this.listener = listener;
        super.start(request);
    }
}
