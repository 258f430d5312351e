/*
 * Keeps a paged in-memory list of recording entries on a background HandlerThread and publishes
 * copies of it to LiveData for the UI, alongside an ExoPlayer for playing a recording from its
 * file path. Public actions and repository callbacks never touch the list directly: they post
 * Runnables or Messages to StorageHandler, which mutates its own list on storageThread and then
 * calls postValue with a fresh copy. Operation status events use setValue, so the storage thread
 * hands them to SpeechApplication.getHandler() instead of setting them itself. The constructor
 * starts the thread, builds the player, queues the first page load and registers the repository
 * listener; onCleared undoes these steps.
 */
package com.mivonia.texttospeech.ui.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.exoplayer2.util.EventLogger;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;

import app.storage.SingleLiveEvent;
import app.storage.FileUtils;
import app.data.ServiceLocator;
import events.ErrorEvent;
import cache.CacheFactory;
import toast.ToastUtils;
import recordings.DatabaseDataSource;
import recordings.Record;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageViewModel extends ViewModel {

    // Codes carried by the operation result events
    public static final int EVENT_FAILED = -1;
    /**
     * Private, yet it is what postIdle and the batch delete's success step send, so a finished
     * batch delete reports EVENT_IDLE before EVENT_FINISHED rather than EVENT_SUCCEEDED.
     */
    private static final int EVENT_IDLE = 0;
    public static final int EVENT_IN_PROGRESS = 1;
    public static final int EVENT_SUCCEEDED = 2;
    public static final int EVENT_FINISHED = 3;

    // Values published through the load state
    private static final int LOAD_STATE_LOADING = 1;
    /**
     * SUCCEEDED is posted after every non-empty page, and COMPLETED follows once a page comes back
     * short or empty.
     */
    private static final int LOAD_STATE_SUCCEEDED = 2;
    public static final int LOAD_STATE_COMPLETED = 3;

    /**
     * 记录更新监听
     */
    public class RecordListener implements recordings.RecordListener {

        /**
         * Each record becomes its own FILE_ADDED message, and the handler inserts each one at
         * index 0, so for records [a, b] the list ends up starting b, a.
         */
        @Override
        public void onRecordsAdded(List<Record> records) {
            if (records == null || records.isEmpty())
                return;

            for (Record record : records) {
                if (record == null)
                    continue;
                // Null records are skipped here because a Message with a null obj would fail the
                // handler's instanceof check and only be logged.
                Message.obtain(handler, StorageHandler.FILE_ADDED, record).sendToTarget();
            }
        }

        @Override
        public void onRecordsDeleted(List<Long> ids) {
            if (ids == null || ids.isEmpty())
                return;

            for (Long id : ids) {
                if (id == null)
                    continue;
                // Each id is removed separately on the storage thread; null ids are skipped for
                // the same reason as null records.
                Message.obtain(handler, StorageHandler.FILE_DELETED, id).sendToTarget();
            }
        }

        @Override
        public void onRecordsTrashed(List<Record> records) {
            if (records == null || records.isEmpty())
                return;

            for (Record record : records) {
                if (record == null)
                    continue;
                // Trashed records stay in the list: FILE_INDEX_CHANGED replaces the matching entry
                // in place with the record's new state.
                Message.obtain(handler, StorageHandler.FILE_INDEX_CHANGED, record).sendToTarget();
            }
        }

        /**
         * Missing records cause no message, so the list keeps showing them unchanged.
         */
        @Override
        public void onRecordsMissing(List<Record> records) {

        }
    }

    public class PlayerListener implements Player.Listener {
        @Override
        public void onPlayerError(PlaybackException error) {
            // The error text is shown as a long toast through the application context; nothing
            // here stops or retries playback.
            ToastUtils.show(SpeechApplication.getContext(), error.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Owns the Looper that StorageHandler runs on, so every change to handler.items happens on
     * this one thread.
     */
    public HandlerThread storageThread;
    public StorageHandler handler;
    public RecordListener recordListener;
    /**
     * Always holds a copy of handler.items, so observers never share the list the storage thread
     * keeps mutating.
     */
    public MutableLiveData<List<ListItem>> items;
    public MutableLiveData<ListItem> selectedItem;

    //出现显示
    public MutableLiveData<List<ListItem>> displayedItems;
    public MutableLiveData<Integer> loadState;

    /**
     * One-shot status channel for rename and delete operations, written only with setValue.
     */
    public SingleLiveEvent<ErrorEvent<ListItem>> operationResult;

    public ExoPlayer player;

    public DataSource.Factory cacheDataSourceFactory;

    public StorageViewModel() {
        // start() must come before getLooper(), which returns null for a thread that is not
        // running.
        storageThread = new HandlerThread("StorageThread");
        storageThread.start();

        handler = new StorageHandler(storageThread.getLooper());
        items = new MutableLiveData<>();
        // Seeding with an empty list gives observers a non-null value before the first page
        // arrives; setValue also means the view model must be created on the main thread.
        items.setValue(new ArrayList<>());
        operationResult = new SingleLiveEvent<>();
        operationResult.setValue(new ErrorEvent<>());

        selectedItem = new MutableLiveData<>();
        displayedItems = new MutableLiveData<>();
        loadState = new MutableLiveData<>();

        recordListener = new RecordListener();

        initPlayer();
        // LOAD is queued before the listener is registered, and both the load and any listener
        // messages go through the same handler in the order they were posted.
        startLoading();
        ServiceLocator.getInstance().getTtsRepository().addListener(recordListener);
    }

    /**
     * Each of these helpers calls setValue, so the storage-thread code reaches them only through
     * SpeechApplication.getHandler().post.
     */
    private void postInProgress() {
        operationResult.setValue(new ErrorEvent<>(EVENT_IN_PROGRESS, ""));
    }

    private void postFileExists() {
        operationResult.setValue(new ErrorEvent<>(EVENT_FAILED, SpeechApplication.getContext().getString(R.string.error_file_exists)));
    }

    private void postSuccess() {
        operationResult.setValue(new ErrorEvent<>(EVENT_SUCCEEDED, SpeechApplication.getContext().getString(R.string.success)));
    }

    private void postRenameFailed() {
        operationResult.setValue(new ErrorEvent<>(EVENT_FAILED, SpeechApplication.getContext().getString(R.string.error_rename)));
    }

    private void postCopyFailed() {
        // Reports with the same error_rename string as a failed update.
        operationResult.setValue(new ErrorEvent<>(EVENT_FAILED, SpeechApplication.getContext().getString(R.string.error_rename)));
    }

    private void postRecordMissing() {
        // Also uses error_rename; sent when the id no longer resolves to a record.
        operationResult.setValue(new ErrorEvent<>(EVENT_FAILED, SpeechApplication.getContext().getString(R.string.error_rename)));
    }

    private void postIdle() {
        operationResult.setValue(new ErrorEvent<>(EVENT_IDLE, ""));
    }

    /**
     * Runs on storageThread through renameItem. It posts IN_PROGRESS, then one outcome event, and
     * always posts postIdle last; because all of these go to the same handler, observers see them
     * in that order.
     */
    private void renameRecord(long id, String newName) {
        SpeechApplication.getHandler().post(this::postInProgress);
        Record oldRecord = ServiceLocator.getInstance().getTtsRepository().getRecord(id, false);
        if (oldRecord != null) {
            // For newName "memo" and format "mp3" the target is memo.mp3 in the old file's
            // directory, so only the name changes, never the folder.
            String fileNameWithExt = newName + "." + oldRecord.getFormat();
            File oldFile = new File(oldRecord.getPath());
            File newFile = new File(oldFile.getParentFile().getAbsolutePath()
                    + File.separator + fileNameWithExt);
            // An existing target fails the rename before any file or record is touched.
            if (newFile.exists()) {
                SpeechApplication.getHandler().post(this::postFileExists);
            } else {
                //改名文件
                if (ServiceLocator.getInstance().getFileRepository().renameFile(oldRecord.getPath(), newName, oldRecord.getFormat())) {
                    //移动tts源文件
                    String ttsFileMovedPath = oldRecord.getTtsText();
                    if (FileUtils.exists(oldRecord.getTtsText())) {
                        File newRecordFilePath = ServiceLocator.getInstance().getFileRepository().textFileFor(newFile);
                        // Clears any file already at the text destination before moving the old
                        // text file there.
                        FileUtils.deleteFile(newRecordFilePath);
                        if (FileUtils.moveFile(new File(oldRecord.getTtsText()), newRecordFilePath)) {
                            ttsFileMovedPath = newRecordFilePath.getAbsolutePath();
                        }
                    }
                    // Copies every field of the old record except the name, the audio path and the
                    // text path.
                    Record updated = new Record(oldRecord.getRecordId(), newName, oldRecord.getDuration(), oldRecord.getCreated(),
                            oldRecord.getAdded(), oldRecord.getRemoved(), newFile.getAbsolutePath(),
                            oldRecord.getFormat(), oldRecord.getSize(), oldRecord.getSampleRate(),
                            oldRecord.getChannelCount(), oldRecord.getBitrate(), oldRecord.isBookmark(),
                            ttsFileMovedPath, oldRecord.getTtsRoleId(), oldRecord.getTtsRoleName(),
                            oldRecord.getTtsVol(), oldRecord.getTtsSpeed(), oldRecord.getTtsPitch(),
                            oldRecord.getTtsStartDelay(), oldRecord.getTtsMusicId(),
                            oldRecord.getTtsMusicName(), oldRecord.getTtsMusicVol(), oldRecord.getTtsMusicStartDelay(),
                            oldRecord.getTtsMusicEndDelay());
                    if (ServiceLocator.getInstance().getTtsRepository().updateRecord(updated)) {
                        SpeechApplication.getHandler().post(this::postSuccess);
                    } else {
                        //还原文件
                        SpeechApplication.getHandler().post(this::postRenameFailed);
                        // Rolls the audio rename back, trying up to three times, and only while
                        // the renamed file still exists.
                        if (newFile.exists() && !newFile.renameTo(oldFile)) {
                            if (!newFile.renameTo(oldFile)) {
                                newFile.renameTo(oldFile);
                            }
                        }
                        // The text file goes back too, since the record still names its old path.
                        if (!ttsFileMovedPath.equals(oldRecord.getTtsText())) {
                            // Runs only when the earlier move succeeded, because ttsFileMovedPath
                            // still equals the old path otherwise.
                            FileUtils.moveFile(new File(ttsFileMovedPath), new File(oldRecord.getTtsText()));
                        }
                    }
                } else {
                    // The file repository refused the rename, so neither the record nor the text
                    // file has changed.
                    SpeechApplication.getHandler().post(this::postCopyFailed);
                }
            }
        } else {
            SpeechApplication.getHandler().post(this::postRecordMissing);
        }
        SpeechApplication.getHandler().post(this::postIdle);
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public LiveData<List<ListItem>> getDisplayedItems() {
        return displayedItems;
    }

    public LiveData<ErrorEvent<ListItem>> getOperationResult() {
        return operationResult;
    }

    /**
     * Media is loaded through the factory from CacheFactory, and the true flag makes the player
     * handle audio focus itself.
     */
    public final void initPlayer() {
        cacheDataSourceFactory = CacheFactory.create(SpeechApplication.getContext());
        DefaultMediaSourceFactory defaultMediaSourceFactory =
                new DefaultMediaSourceFactory(SpeechApplication.getContext());
        defaultMediaSourceFactory.setDataSourceFactory(cacheDataSourceFactory);
        player = new ExoPlayer.Builder(SpeechApplication.getContext())
                .setMediaSourceFactory(defaultMediaSourceFactory).build();
        player.addListener(new PlayerListener());
        player.addAnalyticsListener(new EventLogger());
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
    }

    public final void startLoading() {
        // Each LOAD appends the page after the entries already held, because the handler uses
        // items.size() as the offset.
        handler.sendEmptyMessage(StorageHandler.LOAD);
    }

    public void playFile(String path) {
        // Setting play-when-ready before prepare() starts playback once the new item is ready, and
        // setMediaItem replaces whatever was loaded before.
        player.setPlayWhenReady(true);
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        player.prepare();
    }

    public void unbookmarkRecord(long id) {
        // The record is read again after the change so the message carries its new state; if that
        // read returns null, the handler logs a type error and the list stays as it was.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Record result = ServiceLocator.getInstance().getTtsRepository().getRecord(id, false);
                if (result != null) {
                    ServiceLocator.getInstance().getTtsRepository().unbookmarkRecord(result.getRecordId());
                    Record record = ServiceLocator.getInstance().getTtsRepository().getRecord(id, false);
                    Message.obtain(handler, StorageHandler.FILE_INDEX_CHANGED,
                            record).sendToTarget();
                }
            }
        });
    }

    public void renameItem(long id, String newName) {
        // The rename itself runs later on storageThread; its outcome arrives through
        // operationResult.
        handler.post(() -> renameRecord(id, newName));
    }

    public void setSelectedItem(ListItem item) {
        selectedItem.setValue(item);
    }

    public void setDisplayedItems(List<ListItem> items) {
        this.displayedItems.setValue(items);
    }

    public void stopPlayback() {
        player.stop();
    }

    @Override
    public void onCleared() {
        // The listener is removed first so no new messages target a looper that is about to quit;
        // quit() then drops any messages still pending.
        ServiceLocator.getInstance().getTtsRepository().removeListener(recordListener);
        storageThread.quit();
        player.release();
        super.onCleared();
    }

    public void bookmarkRecord(long id) {
        // Same flow as unbookmarkRecord, with the bookmark flag set instead of cleared.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Record result = ServiceLocator.getInstance().getTtsRepository().getRecord(id, false);
                if (result != null) {
                    ServiceLocator.getInstance().getTtsRepository().bookmarkRecord(result.getRecordId());
                    Record record = ServiceLocator.getInstance().getTtsRepository().getRecord(id, false);
                    Message.obtain(handler, StorageHandler.FILE_INDEX_CHANGED,
                            record).sendToTarget();
                }
            }
        });
    }

    public void deleteRecordAndFile(long id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Record result = ServiceLocator.getInstance().getTtsRepository().getRecord(id, false);
                if (result != null) {
                    //移除索引
                    ServiceLocator.getInstance().getTtsRepository().deleteRecord(id, recordListener);
                    ServiceLocator.getInstance().getFileRepository().deleteFile(result.getPath());
                    FileUtils.deleteFile(ServiceLocator.getInstance().getFileRepository().textFileFor(new File(result.getPath())));
                }
                // Sent even when the record was not found, so an entry whose record is gone still
                // leaves the list.
                Message.obtain(handler, StorageHandler.FILE_DELETED, id).sendToTarget();
            }
        });
    }

    public void deleteRecords(List<Long> items) {
        // Handles the whole batch inside one Runnable on storageThread, so no other queued message
        // runs between two of its deletions.
        handler.post(new Runnable() {
            private void notifyDeleteStarted() {
                operationResult.setValue(new ErrorEvent<>(StorageViewModel.EVENT_IN_PROGRESS, ""));
            }

            private void notifyDeleteSucceeded() {
                operationResult.setValue(new ErrorEvent<>(StorageViewModel.EVENT_IDLE, ""));
            }

            private void notifyDeleteFinished() {
                operationResult.setValue(new ErrorEvent<>(StorageViewModel.EVENT_FINISHED, ""));
            }

            @Override
            public void run() {
                SpeechApplication.getHandler().post(this::notifyDeleteStarted);
                for (long id : items) {
                    Record result = ServiceLocator.getInstance().getTtsRepository().getRecord(id, false);
                    if (result != null) {
                        //移除索引
                        ServiceLocator.getInstance().getTtsRepository().deleteRecord(id, recordListener);
                        ServiceLocator.getInstance().getFileRepository().deleteFile(result.getPath());
                        FileUtils.deleteFile(ServiceLocator.getInstance().getFileRepository().textFileFor(new File(result.getPath())));
                    }
                    // Called directly because this code already runs on the handler's thread; each
                    // call publishes a fresh copy of the list.
                    handler.removeItem(id);
                }
                SpeechApplication.getHandler().post(this::notifyDeleteSucceeded);
                // Posted after the IDLE event through the same handler, so FINISHED is always the
                // last status of a batch.
                SpeechApplication.getHandler().post(this::notifyDeleteFinished);
            }
        });
    }

    public LiveData<ListItem> getSelectedItem() {
        return selectedItem;
    }

    public LiveData<List<ListItem>> getItems() {
        return items;
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    public void refresh() {
        // Does not clear the held list: with 20 entries loaded, the next LOAD asks the repository
        // for records from offset 20.
        startLoading();
    }

    /**
     * Its items field hides the view model's LiveData field of the same name, which is why the
     * LiveData is reached as StorageViewModel.this.items.
     */
    public class StorageHandler extends Handler {
        public final static int LOAD = 1;
        public final static int FILE_ADDED = 2;
        public final static int FILE_DELETED = 3;
        public final static int FILE_INDEX_CHANGED = 4;
        public List<ListItem> items;

        public StorageHandler(Looper looper) {
            super(looper);
            items = new ArrayList<>();
        }

        /**
         * Removes every entry with the id, including duplicates, and publishes a copy even when
         * nothing matched.
         */
        public final void removeItem(long id) {
            Iterator<ListItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                ListItem item = iterator.next();
                if (item.getId() == id) {
                    iterator.remove();
                }
            }
            StorageViewModel.this.items.postValue(new ArrayList<>(items));
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD:
                    loadState.postValue(LOAD_STATE_LOADING);
                    // Guards against the field having been replaced with null, since it is public.
                    if (items == null)
                        items = new ArrayList<ListItem>();
                    int offset = items.size();
                    List<Record> records = ServiceLocator.getInstance()
                            .getTtsRepository()
                            .getRecords(offset, false);
                    if (records != null && !records.isEmpty()) {
                        List<ListItem> listItems = ListItemMapper.toListItems(records);
                        items.addAll(listItems);
                        loadState.postValue(LOAD_STATE_SUCCEEDED);
                        StorageViewModel.this.items.postValue(new ArrayList<>(items));
                        // A short page means there is nothing more to load
                        if (records.size() < DatabaseDataSource.PAGE_SIZE) {
                            loadState.postValue(LOAD_STATE_COMPLETED);
                        }
                    } else {
                        loadState.postValue(LOAD_STATE_COMPLETED);
                    }
                    break;
                case FILE_ADDED:
                    // A null obj also fails this check, so the message is only logged and the list
                    // is not republished.
                    if (!(msg.obj instanceof Record)) {
                        Logger.log("type error");
                        return;
                    }
                    Record added = (Record) msg.obj;
                    // Newest entries go to the front, while paged loads append at the end.
                    items.add(0, ListItemMapper.toListItem(added));
                    StorageViewModel.this.items.postValue(new ArrayList<>(items));
                    break;
                case FILE_DELETED:
                    if (!(msg.obj instanceof Long)) {
                        Logger.log("type error");
                        return;
                    }
                    Long id = (Long) msg.obj;
                    removeItem(id);
                    break;
                case FILE_INDEX_CHANGED:
                    if (!(msg.obj instanceof Record)) {
                        Logger.log("type error");
                        return;
                    }
                    Record updated = (Record) msg.obj;
                    // Replaces every entry with a matching id; if none match, the unchanged list
                    // is still published.
                    for (int i = 0; i < items.size(); i++) {
                        if (updated.getRecordId() == items.get(i).getId()) {
                            items.set(i, ListItemMapper.toListItem(updated));
                        }
                    }
                    StorageViewModel.this.items.postValue(new ArrayList<>(items));
                    break;
            }
        }
    }
}
