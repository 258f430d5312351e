/*
 * Keeps the subscription statuses in their own file, subscriptions.db: save appends each status as
 * a Gson JSON row with its product beside it, getStatuses reads them back in insertion order, and
 * clear empties the table. open must come first, since these methods use db directly and it is
 * null before open and after close. One shared instance comes from getInstance, and its methods
 * synchronize on it so open, close and queries do not interleave.
 */
package recordings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.mivonia.commonlibrary.model.SubscriptionStatus;

/**
 * SQLite store of the subscription statuses (table "subscription": one row per status, the status
 * kept as JSON). Opened and closed by RecordRepositoryImpl around each use.
 */
public class SubscriptionDataSource {
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance.
     */
    public static volatile SubscriptionDataSource instance;

    public final Helper helper;
    public final Gson gson = new Gson();
    public SQLiteDatabase db;

    public SubscriptionDataSource(Context context) {
        helper = new Helper(context);
    }

    public static SubscriptionDataSource getInstance(Context context) {
        if (null == instance) {
            synchronized (SubscriptionDataSource.class) {
                if (null == instance) {
                    // Only the first caller's context is used; later calls get this instance
                    // whatever context they pass.
                    instance = new SubscriptionDataSource(context);
                }
            }
        }
        return instance;
    }

    public synchronized void open() {
        db = helper.getWritableDatabase();
    }

    public synchronized void close() {
        helper.close();
        db = null;
    }

    public synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    public synchronized List<SubscriptionStatus> getStatuses() {
        List<SubscriptionStatus> list = new ArrayList<>();
        // Ordered by _id, so statuses come back in the order save inserted them.
        Cursor cursor = db.query("subscription", new String[]{"data"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                SubscriptionStatus status = gson.fromJson(cursor.getString(0), SubscriptionStatus.class);
                // Rows that Gson turns into null are skipped rather than added.
                if (status != null) list.add(status);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void clear() {
        db.delete("subscription", null, null);
    }

    /**
     * Earlier rows are not removed, so replacing the stored list needs clear first; saving the
     * same product twice gives two rows.
     */
    public synchronized void save(List<SubscriptionStatus> statuses) {
        if (statuses == null) return;
        // The inserts commit together; if an exception escapes the loop, endTransaction without
        // setTransactionSuccessful rolls all of them back.
        db.beginTransaction();
        try {
            for (SubscriptionStatus status : statuses) {
                ContentValues cv = new ContentValues();
                cv.put("product", status.getProduct());
                cv.put("data", gson.toJson(status));
                db.insert("subscription", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static class Helper extends SQLiteOpenHelper {
        public Helper(Context context) {
            // Schema version 1; onUpgrade does nothing, so raising this number without upgrade
            // code leaves the existing table unchanged.
            super(context, "subscriptions.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE subscription (_id INTEGER PRIMARY KEY AUTOINCREMENT, product TEXT, data TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }
}
