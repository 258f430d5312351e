package recordings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Base of the data sources of one table of export.db (ExportDatabaseHelper). Rows are read
 * newest first (by the added column), a page of PAGE_SIZE rows at a time.
 */
public abstract class DatabaseDataSource<T> {
    // Rows per page of query()
    public static final int PAGE_SIZE = 50;

    public final ExportDatabaseHelper dbHelper;
    public final String tableName;
    public SQLiteDatabase db;

    public DatabaseDataSource(Context context, String tableName) {
        this.dbHelper = new ExportDatabaseHelper(context);
        this.tableName = tableName;
    }

    public abstract ContentValues toContentValues(T item);

    public abstract T fromCursor(Cursor cursor, int position);

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
        db = null;
    }

    /**
     * One page of rows, newest first, starting at offset. bookmark 1 takes only bookmarked rows,
     * 0 takes all.
     */
    public ArrayList<T> query(int offset, int bookmark) {
        String selection = bookmark == 1 ? "bookmark = 1" : null;
        Cursor cursor = db.query(tableName, null, selection, null, null, null,
                "added DESC, _id DESC", offset + "," + PAGE_SIZE);
        return readAll(cursor);
    }

    public ArrayList<T> getAll() {
        return readAll(db.query(tableName, null, null, null, null, null, "added DESC, _id DESC"));
    }

    /**
     * The row with this id, or null. bookmark 1 finds it only if it is bookmarked.
     */
    public T getById(long id, int bookmark) {
        String selection = bookmark == 1 ? "_id = ? AND bookmark = 1" : "_id = ?";
        Cursor cursor = db.query(tableName, null, selection, new String[]{String.valueOf(id)},
                null, null, null);
        ArrayList<T> items = readAll(cursor);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Inserts the item and returns it as stored (with its new id), or null on failure.
     */
    public T insert(T item) {
        ContentValues values = toContentValues(item);
        if (values == null) {
            return null;
        }
        long id = db.insert(tableName, null, values);
        return id == -1 ? null : getById(id, 0);
    }

    /**
     * Updates the row with the item's id; returns the number of rows changed.
     */
    public int update(T item) {
        ContentValues values = toContentValues(item);
        if (values == null || values.getAsLong("_id") == null) {
            return 0;
        }
        return db.update(tableName, values, "_id = ?", new String[]{String.valueOf(values.getAsLong("_id"))});
    }

    public int delete(long id) {
        return db.delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<T> readAll(Cursor cursor) {
        ArrayList<T> items = new ArrayList<>();
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor, cursor.getPosition()));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
