/*
 * Maps Record objects to and from rows of the export table, through the generic DatabaseDataSource
 * base, which is given the table name export. toContentValues turns a record into column values
 * keyed by column name. fromCursor builds a record from the cursor's current row by looking up
 * each column by name. getInstance builds one shared instance the first time it is called.
 */
package recordings;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import logging.Logger;

/**
 * SQLite录音数据库的数据源类 （导出信息）
 */
public class RecordDataSource extends DatabaseDataSource<Record> {
    /**
     * Declared volatile so that a thread that sees a non-null value also sees the fully built
     * object, which the double-checked getInstance relies on.
     */
    public static volatile RecordDataSource instance;

    public RecordDataSource(Context context) {
        // Names the table this source works on: export, one of the two tables ExportDatabaseHelper
        // creates.
        super(context, "export");
    }

    /**
     * Only the first call's context is used; later calls return the same object whatever context
     * they pass.
     */
    public static RecordDataSource getInstance(Context context) {
        if (null == instance) {
            synchronized (RecordDataSource.class) {
                if (null == instance) {
                    instance = new RecordDataSource(context);
                }
            }
        }
        return instance;
    }

    @Override
    public ContentValues toContentValues(Record record) {
        // A record with a null name yields null instead of values, since name is NOT NULL in the
        // schema; the caller gets no exception, only the warning logged below.
        if (record.getName() != null) {
            ContentValues cv = new ContentValues();
            // If entity has default ID it will be added as new record in the database
            if (record.getRecordId() != -1)
                cv.put("_id", record.getRecordId());
            cv.put("name", record.getName());
            cv.put("duration", record.getDuration());
            cv.put("created", record.getCreated());
            cv.put("added", record.getAdded());
            // Field REMOVED is not stored: the export table has no such column
            cv.put("path", record.getPath());
            cv.put("format", record.getFormat());
            cv.put("size", record.getSize());
            cv.put("sample_rate", record.getSampleRate());
            cv.put("channel_count", record.getChannelCount());
            cv.put("bitrate", record.getBitrate());
            // Booleans are stored as 1 or 0; fromCursor turns any non-zero value back into true.
            cv.put("bookmark", record.isBookmark() ? 1 : 0);

            cv.put("tts_text", record.getTtsText());
            cv.put("tts_role_id", record.getTtsRoleId());
            cv.put("tts_role_name", record.getTtsRoleName());
            cv.put("tts_vol", record.getTtsVol());
            cv.put("tts_speed", record.getTtsSpeed());
            cv.put("tts_pitch", record.getTtsPitch());
            cv.put("tts_start_delay", record.getTtsStartDelay());
            cv.put("tts_music_id", record.getTtsMusicId() == null ? "" : record.getTtsMusicId());
            cv.put("tts_music_name", record.getTtsMusicName() == null ? "" : record.getTtsMusicName());
            cv.put("tts_music_vol", record.getTtsMusicVol());
            // ContentValues is keyed by column name, so the order of these puts has no effect on
            // the stored row.
            cv.put("tts_music_end_delay", record.getTtsMusicEndDelay());
            cv.put("tts_music_start_delay", record.getTtsMusicStartDelay());

            return cv;
        }
        Logger.warn("RecordsDataSource", "Can't convert Record with empty Name!");
        return null;
    }

    /**
     * Lint flags getColumnIndex because it returns -1 for a missing column, and this annotation
     * silences the warning. Every name read below must therefore exist in the export table, or
     * that read fails.
     */
    @SuppressLint("Range")
    @Override
    public Record fromCursor(Cursor cursor, int position) {
        // Reads only the row the cursor is already positioned on; the position argument is not
        // used. removed is filled with Long.MAX_VALUE because the export table has no removed
        // column.
        return new Record(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getLong(cursor.getColumnIndex("duration")),
                cursor.getLong(cursor.getColumnIndex("created")),
                cursor.getLong(cursor.getColumnIndex("added")),
                Long.MAX_VALUE,
                cursor.getString(cursor.getColumnIndex("path")),
                cursor.getString(cursor.getColumnIndex("format")),
                cursor.getLong(cursor.getColumnIndex("size")),
                cursor.getInt(cursor.getColumnIndex("sample_rate")),
                cursor.getInt(cursor.getColumnIndex("channel_count")),
                cursor.getInt(cursor.getColumnIndex("bitrate")),
                cursor.getInt(cursor.getColumnIndex("bookmark")) != 0,

                cursor.getString(cursor.getColumnIndex("tts_text")),
                cursor.getString(cursor.getColumnIndex("tts_role_id")),
                cursor.getString(cursor.getColumnIndex("tts_role_name")),
                cursor.getInt(cursor.getColumnIndex("tts_vol")),
                cursor.getInt(cursor.getColumnIndex("tts_speed")),
                cursor.getInt(cursor.getColumnIndex("tts_pitch")),
                cursor.getLong(cursor.getColumnIndex("tts_start_delay")),
                cursor.getString(cursor.getColumnIndex("tts_music_id")),
                cursor.getString(cursor.getColumnIndex("tts_music_name")),
                cursor.getInt(cursor.getColumnIndex("tts_music_vol")),
                cursor.getLong(cursor.getColumnIndex("tts_music_start_delay")),
                cursor.getLong(cursor.getColumnIndex("tts_music_end_delay"))
        );
    }
}
