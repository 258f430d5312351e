/*
 * Serves as the front for the recording, trash and subscription-status stores and tells registered
 * RecordListener objects about changes. Each data method opens its source if the source is closed,
 * does its work, and closes the source only if it opened it. Record methods are synchronized on
 * the repository. Listeners are held as weak references in a list guarded by its own lock. Each
 * notify method first drops cleared references, then calls every live listener on the calling
 * thread. Reads check that each record's file exists and report missing files through
 * onRecordsMissing.
 */
package recordings;

import android.content.Context;

import contracts.FileRepository;
import contracts.SettingsManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.mivonia.commonlibrary.model.SubscriptionStatus;

/**
 * 录音工作区域数据仓库
 */
public class RecordRepositoryImpl implements RecordRepository {
    // 录音数据源
    public final RecordDataSource recordDataSource;
    // 垃圾箱数据源
    public final TrashDataSource trashDataSource;
    // 订阅状态数据源
    public final SubscriptionDataSource subscriptionDataSource;
    // 录音监听器列表
    public final ArrayList<WeakReference<RecordListener>> listeners;
    // 录音仓库实体
    public static volatile RecordRepositoryImpl instance;
    // 文件管理器
    public final FileRepository fileManager;
    public final SettingsManager settings;

    // 构造函数
    public RecordRepositoryImpl(RecordDataSource recordDataSource, TrashDataSource trashDataSource,
                                 SubscriptionDataSource subscriptionDataSource,
                                 FileRepository fileRepository, SettingsManager settings) {
        this.recordDataSource = recordDataSource;
        this.trashDataSource = trashDataSource;
        this.fileManager = fileRepository;
        this.subscriptionDataSource = subscriptionDataSource;
        this.settings = settings;
        // This list is guarded by its own monitor, not by the repository lock, so addListener and
        // removeListener never wait for a database call to finish.
        listeners = new ArrayList<>();
    }

    /**
     * Double-checked lazy singleton. The volatile field makes the built instance visible to other
     * threads. context, fileRepository and settings are used only by the first call, and later
     * arguments are ignored. Expired trash is purged once, when the instance is first built.
     */
    public static RecordRepositoryImpl getInstance(Context context, FileRepository fileRepository, SettingsManager settings) {
        if (null == instance) {
            synchronized (RecordRepositoryImpl.class) {
                if (null == instance) {
                    instance = new RecordRepositoryImpl(RecordDataSource.getInstance(context),
                            TrashDataSource.getInstance(context), SubscriptionDataSource.getInstance(context), fileRepository, settings);
                    // Runs once, inside the class lock, before this first call returns.
                    instance.purgeExpiredTrash(); // 删除过期回收站
                }
            }
        }

        return instance;
    }

    /**
     * Unlike the record methods, this method is not synchronized, so it can run at the same time
     * as a record operation.
     */
    @Override
    public List<SubscriptionStatus> getSubscriptionStatuses() {
        boolean mustClose = false;
        if (!subscriptionDataSource.isOpen()) {
            subscriptionDataSource.open();
            mustClose = true;
        }

        List<SubscriptionStatus> statuses = subscriptionDataSource.getStatuses();

        if (mustClose) subscriptionDataSource.close();
        return statuses;
    }

    @Override
    public synchronized List<Record> getRecords(int count, boolean bookmark) {
        boolean mustClose = false;
        if (!recordDataSource.isOpen()) {
            recordDataSource.open();
            mustClose = true;
        }

        // The bookmark flag is passed on as 1 or 0. Records whose file is missing stay in the
        // returned list; they are only reported to listeners.
        ArrayList<Record> records = recordDataSource.query(count, bookmark ? 1 : 0);
        checkFilesExist(records);
        if (mustClose) recordDataSource.close();
        return records;
    }

    @Override
    public void saveSubscriptionStatuses(List<SubscriptionStatus> list) {
        boolean mustClose = false;
        if (!subscriptionDataSource.isOpen()) {
            subscriptionDataSource.open();
            mustClose = true;
        }

        // Clearing before saving means the stored statuses are replaced by list rather than merged
        // with it.
        subscriptionDataSource.clear();
        subscriptionDataSource.save(list);

        if (mustClose) subscriptionDataSource.close();
    }

    @Override
    public synchronized boolean bookmarkRecord(long recordId) {
        boolean doneSomething = false;

        boolean mustClose = false;
        if (!recordDataSource.isOpen()) {
            recordDataSource.open();
            mustClose = true;
        }

        // Looks up the row with 0, the same value getRecord passes when it is not filtering on
        // bookmark. If no row is found, nothing is written and false is returned; otherwise the
        // result is true only when update reports at least one changed row.
        Record r = recordDataSource.getById(recordId, 0);
        if (r != null) {
            r.setBookmark(true);
            doneSomething = recordDataSource.update(r) > 0;
        }

        if (mustClose) recordDataSource.close();

        return doneSomething;
    }

    @Override
    public synchronized void deleteRecord(long recordId, RecordListener listener) {
        boolean mustClose = false;
        if (!recordDataSource.isOpen()) {
            recordDataSource.open();
            mustClose = true;
        }

        // delete's result is not checked, so listeners are told whether or not a row with this id
        // existed. The listener passed in is skipped, so the caller that asked for the delete is
        // not called back.
        recordDataSource.delete(recordId);
        notifyRecordsDeleted(Arrays.asList(recordId), listener);

        if (mustClose) recordDataSource.close();
    }

    @Override
    public synchronized Record getRecord(long recordId, boolean bookmark) {
        boolean mustClose = false;
        if (!recordDataSource.isOpen()) {
            recordDataSource.open();
            mustClose = true;
        }
        Record record = recordDataSource.getById(recordId, bookmark ? 1 : 0);
        if (record != null) {
            List<Record> l = new ArrayList<>(1);
            l.add(record);
            checkFilesExist(l);
        }
        if (mustClose) recordDataSource.close();

        return record;
    }

    @Override
    public synchronized Record addRecord(Record record) {
        boolean mustClose = false;
        if (!recordDataSource.isOpen()) {
            recordDataSource.open();
            mustClose = true;
        }
        Record added = recordDataSource.insert(record);
        // Listeners receive the object that insert returns, not the argument.
        notifyRecordsAdded(Arrays.asList(added));
        if (mustClose) recordDataSource.close();

        return added;
    }

    @Override
    public synchronized boolean updateRecord(Record record) {
        boolean mustClose = false;
        if (!recordDataSource.isOpen()) {
            recordDataSource.open();
            mustClose = true;
        }

        boolean updated = recordDataSource.update(record) > 0;
        // After a successful update, the row is read back by id, and that fresh copy is what
        // onRecordsTrashed receives.
        if (updated) notifyRecordsTrashed(Arrays.asList(recordDataSource.getById(record.getRecordId(), 0)));

        if (mustClose) recordDataSource.close();

        return updated;
    }

    @Override
    public void addListener(RecordListener listener) {
        // A null listener is ignored. Adding the same listener twice keeps two references, so it
        // gets each event twice until removeListener drops both.
        if (null != listener) {
            synchronized (listeners) {
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    @Override
    public void removeListener(RecordListener listener) {
        unregisterListener(listener);
    }

    @Override
    public synchronized boolean unbookmarkRecord(long recordId) {
        boolean doneSomething = false;

        boolean mustClose = false;
        if (!recordDataSource.isOpen()) {
            recordDataSource.open();
            mustClose = true;
        }

        Record r = recordDataSource.getById(recordId, 0);
        if (r != null) {
            r.setBookmark(false);
            doneSomething = recordDataSource.update(r) > 0;
        }

        if (mustClose) recordDataSource.close();
        return doneSomething;
    }

    public final void checkFilesExist(List<Record> records) {
        // All records with a missing file go out in one onRecordsMissing call; when none are
        // missing, no call is made.
        List<Record> removed = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            if (!fileExists(records.get(i).getPath()))
                removed.add(records.get(i));
        }

        notifyRecordsMissing(removed);
    }

    public final void unregisterListener(RecordListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<RecordListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<RecordListener> weak = it.next();
                // Removes cleared references and every reference to the given listener. Called
                // with null, only cleared references match, which is how the notify methods prune
                // the list. Java monitors are reentrant, so calling this while a notify method
                // already holds the listeners lock does not block.
                if (weak.get() == null || weak.get() == listener)
                    it.remove();
            }
        }
    }

    public final boolean fileExists(String path) {
        // A null path makes the File constructor throw NullPointerException.
        return new File(path).exists();
    }

    public final void notifyRecordsDeleted(List<Long> removed, RecordListener listener) {
        if (null != removed && !removed.isEmpty()) {
            synchronized (listeners) {
                unregisterListener(null);
                for (WeakReference<RecordListener> weakListener : listeners) {
                    RecordListener l = weakListener.get();
                    // Callbacks run on the caller's thread while the listeners lock is held. A
                    // callback that adds or removes a listener changes the list during this loop,
                    // and the ArrayList iterator rejects that with
                    // ConcurrentModificationException.
                    if (l != null && l != listener) l.onRecordsDeleted(removed);
                }
            }
        }
    }

    public final void notifyRecordsAdded(List<Record> added) {
        if (null != added && !added.isEmpty()) {
            synchronized (listeners) {
                unregisterListener(null);
                for (WeakReference<RecordListener> weakListener : listeners) {
                    RecordListener l = weakListener.get();
                    if (l != null) l.onRecordsAdded(added);
                }
            }
        }
    }

    public final void notifyRecordsMissing(List<Record> removed) {
        if (null != removed && !removed.isEmpty()) {
            synchronized (listeners) {
                unregisterListener(null);
                for (WeakReference<RecordListener> weakListener : listeners) {
                    RecordListener l = weakListener.get();
                    if (l != null) l.onRecordsMissing(removed);
                }
            }
        }
    }

    public final void notifyRecordsTrashed(List<Record> trashed) {
        if (null != trashed && !trashed.isEmpty()) {
            synchronized (listeners) {
                unregisterListener(null);
                for (WeakReference<RecordListener> weakListener : listeners) {
                    RecordListener l = weakListener.get();
                    if (l != null) l.onRecordsTrashed(trashed);
                }
            }
        }
    }

    /**
     * 删除已过期的回收站内的录音
     */
    public synchronized void purgeExpiredTrash() {
        boolean mustClose = false;
        if (!trashDataSource.isOpen()) {
            trashDataSource.open();
            mustClose = true;
        }

        // Current time in milliseconds since the epoch, the scale that removed is compared on.
        long addMS = new Date().getTime();

        List<Record> trash = trashDataSource.getAll();
        for (int i = 0; i < trash.size(); i++)
            // 60天
            if (trash.get(i).getRemoved() + 5184000000L < addMS) {
                // For each expired entry the file is deleted first and the row second; entries
                // that have not expired are left untouched.
                fileManager.deleteFile(trash.get(i).getPath());
                trashDataSource.deleteById(trash.get(i).getRecordId());
            }

        if (mustClose) trashDataSource.close();
    }

}
