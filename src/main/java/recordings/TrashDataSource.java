/*
 * Reuses RecordDataSource's column mapping for the trash table and adds the removed column on both
 * the write and the read path, so a trashed record carries every export field plus its removal
 * time. Paging, lookups and deletes come from DatabaseDataSource with the table name "trash", and
 * one shared instance comes from getInstance.
 */
package recordings;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Data source of the trash table of export.db: the export columns plus removed (epoch ms).
 */
public class TrashDataSource extends DatabaseDataSource<Record> {
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance.
     */
    public static volatile TrashDataSource instance;
    // The export table's column mapping, shared by both tables
    public final RecordDataSource exportColumns;

    public TrashDataSource(Context context) {
        super(context, "trash");
        // Only the mapping methods of this shared RecordDataSource are called here; it is never
        // opened or queried by this class.
        exportColumns = RecordDataSource.getInstance(context);
    }

    public static TrashDataSource getInstance(Context context) {
        if (null == instance) {
            synchronized (TrashDataSource.class) {
                if (null == instance) {
                    instance = new TrashDataSource(context);
                }
            }
        }
        return instance;
    }

    @Override
    public ContentValues toContentValues(Record record) {
        ContentValues cv = exportColumns.toContentValues(record);
        // A null from the export mapping is passed on, which makes insert and update return null
        // and 0 without touching the table.
        if (cv != null) {
            cv.put("removed", record.getRemoved());
        }
        return cv;
    }

    /**
     * Lint's Range check is silenced for getColumnIndex, which gives -1 when the cursor lacks the
     * column.
     */
    @SuppressLint("Range")
    @Override
    public Record fromCursor(Cursor cursor, int position) {
        // The export mapping reads the shared columns first; a new Record is then built from its
        // values with removed read from this row.
        Record r = exportColumns.fromCursor(cursor, position);
        return new Record(r.getRecordId(), r.getName(), r.getDuration(), r.getCreated(), r.getAdded(),
                cursor.getLong(cursor.getColumnIndex("removed")), r.getPath(), r.getFormat(), r.getSize(),
                r.getSampleRate(), r.getChannelCount(), r.getBitrate(), r.isBookmark(), r.getTtsText(),
                r.getTtsRoleId(), r.getTtsRoleName(), r.getTtsVol(), r.getTtsSpeed(), r.getTtsPitch(),
                r.getTtsStartDelay(), r.getTtsMusicId(), r.getTtsMusicName(), r.getTtsMusicVol(),
                r.getTtsMusicStartDelay(), r.getTtsMusicEndDelay());
    }

    /**
     * Same as delete: removes the trash row with this _id and returns the number of rows removed,
     * 0 when none matched.
     */
    public int deleteById(long id) {
        return delete(id);
    }
}
