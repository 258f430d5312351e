/*
 * Opens the SQLite file export.db at schema version 1 and, on first creation, builds two tables:
 * export for current recordings and trash for removed ones. Both tables share one column set, and
 * trash adds a NOT NULL removed column. In both, the TTS volume, speed and pitch default to 50,
 * and the other optional columns default to 0 or an empty string.
 */
package recordings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 录音数据库
 */
public class ExportDatabaseHelper extends SQLiteOpenHelper {
    /**
     * 构造函数
     * @param context app上下文
     */
    public ExportDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares the version 1 given here with the version stored in the file,
        // and a higher value here makes it call onUpgrade on the next open. The null argument
        // selects the default cursor factory.
        super(context, "export.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper runs onCreate only when the database file does not yet exist, so a
        // column change made here does not reach a database that was already created.
        database.execSQL("CREATE TABLE export (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, duration LONG NOT NULL, created LONG NOT NULL, added LONG NOT NULL, path TEXT NOT NULL, tts_text TEXT NOT NULL, tts_role_id TEXT NOT NULL, tts_role_name TEXT NOT NULL, tts_vol INTEGER NOT NULL DEFAULT 50, tts_speed INTEGER NOT NULL DEFAULT 50, tts_pitch INTEGER NOT NULL DEFAULT 50, tts_start_delay LONG NOT NULL DEFAULT 0, tts_music_id TEXT NOT NULL DEFAULT '', tts_music_name TEXT NOT NULL DEFAULT '', tts_music_vol INTEGER NOT NULL DEFAULT 0, tts_music_start_delay LONG NOT NULL DEFAULT 0, tts_music_end_delay LONG NOT NULL DEFAULT 0, format TEXT NOT NULL DEFAULT '', size LONG NOT NULL DEFAULT 0, sample_rate INTEGER NOT NULL DEFAULT 0, channel_count INTEGER NOT NULL DEFAULT 0, bitrate INTEGER NOT NULL DEFAULT 0, bookmark INTEGER NOT NULL DEFAULT 0);");
        database.execSQL("CREATE TABLE trash (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, duration LONG NOT NULL, created LONG NOT NULL, added LONG NOT NULL, removed LONG NOT NULL, path TEXT NOT NULL, tts_text TEXT NOT NULL, tts_role_id TEXT NOT NULL, tts_role_name TEXT NOT NULL, tts_vol INTEGER NOT NULL DEFAULT 50, tts_speed INTEGER NOT NULL DEFAULT 50, tts_pitch INTEGER NOT NULL DEFAULT 50, tts_start_delay LONG NOT NULL DEFAULT 0, tts_music_id TEXT NOT NULL DEFAULT '', tts_music_name TEXT NOT NULL DEFAULT '', tts_music_vol INTEGER NOT NULL DEFAULT 0, tts_music_start_delay LONG NOT NULL DEFAULT 0, tts_music_end_delay LONG NOT NULL DEFAULT 0, format TEXT NOT NULL DEFAULT '', size LONG NOT NULL DEFAULT 0, sample_rate INTEGER NOT NULL DEFAULT 0, channel_count INTEGER NOT NULL DEFAULT 0, bitrate INTEGER NOT NULL DEFAULT 0, bookmark INTEGER NOT NULL DEFAULT 0);");
    }

    /**
     * Runs when an existing file holds a version lower than the one passed to the constructor; the
     * body writes a debug log line with both numbers.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(ExportDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
    }
}
