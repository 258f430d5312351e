/*
 * Android service that owns one TtsController and exposes it to clients through ServiceBinder,
 * which builds SpeechRequests from the current music, role and settings held by ServiceLocator. In
 * onCreate, ServiceCallback is registered on the player. It turns player events into updates of a
 * single shared PlaybackState in LiveData and into ErrorInfo events. Start intents can also run
 * "start" or "pause" commands and move the service into the foreground with a notification.
 * onDestroy detaches the listener and releases the player.
 */
package com.mivonia.texttospeech.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.model.MusicModel;

import app.data.ServiceLocator;

import androidx.core.app.NotificationCompat;

import app.storage.SingleLiveEvent;

import java.io.File;
import java.util.List;

import org.mivonia.commonlibrary.model.ResourceModel;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.model.TTSPlayState;
import org.mivonia.voicelibrary.text.TextSplitBlock;

import app.tts.playback.PlayerCallback;

import app.player.PlayerListener;
import app.player.TtsController;

import speech.BackgroundMusic;
import speech.SpeechRequest;

import state.ErrorInfo;
import state.PlaybackState;

import logging.Logger;

/**
 * TTS 引擎管理服务
 */
public class EngineManagerService extends Service {

    /**
     * Created in onCreate and returned from every onBind, so all bound clients share one binder.
     */
    public ServiceBinder binder;
    /**
     * Holds one PlaybackState instance for the service's lifetime, and the callbacks mutate that
     * instance in place.
     */
    public MutableLiveData<PlaybackState> playState;
    public SingleLiveEvent<ErrorInfo> errorData;
    // 播放器
    public TtsController player;
    public PlayerListener playerCallback;
    /**
     * Set through |= in onStartCommand, so once any start intent asks for the foreground it stays
     * true for the rest of the service's life.
     */
    public boolean foreground;
    /**
     * Records whether startForeground has run, so later notifications only update the existing
     * one.
     */
    public boolean foregroundStarted;

    /**
     * 处理指令
     */
    public final void handleCommand(Intent intent) {
        // Called only for intents that carry a "cmd" extra. "start" plays the text in "text_data"
        // and "pause" pauses, and any other command does nothing.
        String cmd = intent.getStringExtra("cmd");
        switch (cmd){
            case "start":
                String data = intent.getStringExtra("text_data");
                binder.read(data);
                break;
            case "pause":
                binder.pause();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("EngineManagerService", "onBind");
        return binder;
    }

    /**
     * 显示通知
     */
    public final void showNotification() {
        // Tapping the notification sends this intent, which carries neither "cmd" nor "foreground"
        // extras, so it asks for no command.
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.mivonia.texttospeech.action.TTSService");
        notificationIntent.setPackage(getPackageName());

        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "tts_service_channel_id";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle("TTS Service is running.")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .build();
        Notification notification = builder.build();

        // The first call creates the channel on Android O and later, since notifications there
        // need a channel, then enters the foreground under id 1. Later calls reuse id 1 through
        // notify, which replaces the shown notification.
        if (!foregroundStarted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence channelName = getApplication().getApplicationInfo().loadLabel(getPackageManager());
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Low importance, with no lights and no badge, and named after the app label.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(channel);
            }
            startForeground(1, notification);
            foregroundStarted = true;
        } else {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("EngineManagerService", "onCreate");
        playState = new MutableLiveData<>();
        // Seeded with an empty state so every callback can read it and mutate it without a null
        // check.
        playState.setValue(new PlaybackState());
        // Code 0 with an empty message serves as the "no error" value, and onBlockChanged later
        // reuses it to clear an error.
        errorData = new SingleLiveEvent<>();
        errorData.setValue(new ErrorInfo(0, ""));
        binder = new ServiceBinder();
        // 创建播放器
        player = new TtsController(this, ServiceLocator.getInstance());
        playerCallback = new ServiceCallback();
        player.addListener(playerCallback);
    }

    @Override
    public void onDestroy() {
        Logger.info("EngineManagerService", "onDestroy");
        // Detaches the listener before release, so no further player events reach ServiceCallback
        // while the player shuts down.
        player.removeListener(playerCallback);
        player.release();
        player = null;
        if(foregroundStarted) {
            // Only a service that actually entered the foreground leaves it, and the true argument
            // also removes its notification.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.info("EngineManagerService", "onStartCommand");

        // intent may be null when the system restarts the service, so each use of it is guarded.
        if(intent != null && intent.hasExtra("cmd")){
            handleCommand(intent);
        }
        if(intent != null){
            foreground |= intent.getBooleanExtra("foreground", false);
        }
        if(foreground){
            showNotification();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it kills it, unless
        // starts are still pending.
        return START_NOT_STICKY;
    }

    /**
     * 服务绑定类
     */
    public class ServiceBinder extends Binder{

        /**
         * 重置
         */
        public void reset(){
            // Stops only an export in progress and leaves playback alone.
            player.stopExport();
        }

        // 构造请求
        public final SpeechRequest buildRequest(String text, SpeechType speechType) {
            // Reads the settings and caches at call time, so later setting changes affect only the
            // next request.
            MusicModel music = ServiceLocator.getInstance()
                    .getMusicCache().getMusicLiveData().getValue();
            BackgroundMusic backgroundMusic = null;
            // Background music is added only when a track is selected, and it is played from its
            // download path. The settings supply volume, then end delay, then start delay, in the
            // order BackgroundMusic takes them.
            if (music != null){
                backgroundMusic = new BackgroundMusic(
                        music.getId(), music.getMusicName(),
                        new ResourceModel(music.getResourceModel().getDownloadPath(),
                                ResourceModel.PATH_TYPE.PATH.getType()),
                        ServiceLocator.getInstance().getSettings().getTtsBgMusicVolume(),
                        ServiceLocator.getInstance().getSettings().getTtsBgMusicEndDelay(),
                        ServiceLocator.getInstance().getSettings().getTtsBgMusicStartDelay());
            }

            // The current role, which may be null if none is selected, is passed on together with
            // the list of available roles.
            RoleModel role = ServiceLocator.getInstance()
                    .getRoleCache().getRoleLiveData().getValue();

            // 构造语音请求
            return new SpeechRequest(text, role,
                    ServiceLocator.getInstance().getRoleCache().getAvailableRoles(),
                    speechType,
                    ServiceLocator.getInstance().getSettings().getTtsSpeed(),
                    ServiceLocator.getInstance().getSettings().getTtsPitch(),
                    ServiceLocator.getInstance().getSettings().getTtsVolume(),
                    ServiceLocator.getInstance().getSettings().getTtsStartDelay(), backgroundMusic);
        }

        /**
         * 导出音频
         */
        public void exportAudio(String text, PlayerCallback callback) {
            // 构造语音请求
            SpeechRequest request = buildRequest(text, SpeechType.EXPORT);

            // 输出到音频文件
            File out = ServiceLocator.getInstance()
                    .getFileRepository().buildOutputFile();
            // Each export gets a fresh output file from the file repository, and the player writes
            // to its absolute path and reports to the given callback.
            player.export(request, out.getAbsolutePath(), callback);
        }

        // 获取播放状态
        public LiveData<PlaybackState> getPlayState() {
            // Exposes the shared state read-only, and clients observe it to follow loading,
            // playing, progress and stop.
            return playState;
        }

        // 获取播放状态
        public TTSPlayState getPlayStatus() {
            // Reads the player's state directly instead of the LiveData copy, so the answer is
            // current even before observers run.
            return player.getPlayState();
        }

        // 获取错误数据
        public LiveData<ErrorInfo> getErrorData() {
            return errorData;
        }

        // 暂停
        public void pause() {
            player.pause();
        }

        // 切换播放
        public void togglePlayback(String text) {
            // A paused player resumes where it stopped and ignores text. In any other state,
            // including PLAYING, a new READ request is built from text and replaces the current
            // playback.
            if (player.getPlayState() == TTSPlayState.PAUSED) {
                player.resume();
            } else {
                // 构造语音请求
                SpeechRequest request = buildRequest(text, SpeechType.READ);
                player.play(request);
            }
        }

        // 跳转进度
        public void seekTo(float percent) {
            player.seekTo(percent);
        }

        // 朗读
        public void read(String text) {
            // 构造语音请求
            SpeechRequest request = buildRequest(text, SpeechType.READ);
            // Always starts a new request, unlike togglePlayback, which resumes from pause.
            player.play(request);
        }
        /**
         * 停止
         */
        public void stop() {
            player.stop();
        }

    }

    /**
     * 播放回调实现类
     */
    public class ServiceCallback implements PlayerListener {

        @Override
        public void onLoading() {
            // Every callback mutates the one shared PlaybackState instance and hands it back
            // through setValue, so fields not set here keep earlier values.
            PlaybackState state = playState.getValue();
            state.setPlayState(TTSPlayState.LOADING);
            playState.setValue(state);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // A new ErrorInfo object is sent for each error, so observers receive the code and
            // message through the single-shot event.
            errorData.setValue(new ErrorInfo(errorCode, errorMsg));
        }

        @Override
        public void onBlocks(SpeechRequest request, List<TextSplitBlock> blocks) {
            PlaybackState state = playState.getValue();
            state.setRequest(request);
            state.setBlocks(blocks);
            state.setPlayState(TTSPlayState.PLAYING);
            // A new block list resets the highlighted range to 0–0 until the first progress report.
            state.setRangeStart(0);
            state.setRangeEnd(0);
            playState.setValue(state);
        }

        @Override
        public void onBlockChanged(int index) {
            // Moving to a new block posts the "no error" value, which replaces any earlier error.
            errorData.setValue(new ErrorInfo(0, ""));
        }

        @Override
        public void onStopped(boolean completed) {
            // Resets every playback field to an empty, stopped state. Only the completed flag
            // carries new information.
            PlaybackState state = playState.getValue();
            state.setRequest(null);
            state.setCompleted(completed);
            state.setPlayState(TTSPlayState.STOPPED);
            state.setOffset(0);
            state.setPosition(0);
            state.setDuration(0);
            state.setRangeStart(0);
            state.setRangeEnd(0);
            state.setLast(false);
            state.setBlocks(null);
            playState.setValue(state);
        }

        @Override
        public void onItemStart(SpeechRequest request) {
            PlaybackState state = playState.getValue();
            state.setLast(false);
            // Stores the text length, or -1 when the text is null; "hello" gives 5. The offset is
            // reset to 0 for the new item.
            state.setTextLength(request.getText() == null ? -1 : request.getText().length());
            state.setOffset(0);
            playState.setValue(state);
        }

        @Override
        public void onItemFinished(SpeechRequest request, boolean last) {

        }

        @Override
        public void onProgress(long position, int unit, long duration, boolean isLast,
                               int blockIndex, int segmentIndex, int highlightStart, int highlightLength, int nextHighlightStart) {
            PlaybackState state = playState.getValue();
            // Divides by unit with integer division, so unit must be non-zero. For example,
            // position 2500 and unit 1000 store 2, and the remainder is dropped.
            state.setPosition(position / unit);
            state.setDuration(duration / unit);
            state.setLast(isLast);
            state.setRangeStart(highlightStart);
            // Range end is exclusive, e.g. highlightStart 3 and highlightLength 2 give 3–5.
            state.setRangeEnd(highlightStart + highlightLength);
            state.setBlockIndex(blockIndex);
            state.setCharEnd(blockIndex + segmentIndex);
            // The offset records where the next highlight starts, so the view can move ahead
            // before the next report arrives.
            state.setOffset(nextHighlightStart);
            playState.setValue(state);
        }

        @Override
        public void onPaused() {
            PlaybackState state = playState.getValue();
            // Changes only the play state, so position, range and blocks stay as they were for
            // when playback resumes.
            state.setPlayState(TTSPlayState.PAUSED);
            playState.setValue(state);
        }

        @Override
        public void onStarted() {
            PlaybackState state = playState.getValue();
            // Changes only the play state and keeps the progress fields from the last report.
            state.setPlayState(TTSPlayState.PLAYING);
            playState.setValue(state);
        }
    }

}
