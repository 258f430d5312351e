/*
 * Persists per-session key maps and a user id as JSON text files reached through
 * FileStore.getSessionFile, with one file name each for plain keys, internal keys and user data.
 * Reads decode the file as UTF-8, parse one JSON object and copy its members into a map, keeping
 * JSON nulls as null values. Any read or parse failure deletes the file and returns an empty map
 * or null, so a damaged file is dropped rather than read again. writeKeys replaces the whole file
 * with the map's current contents and deletes the file when that fails.
 */
package user.metadata;

import com.google.firebase.crashlytics.internal.persistence.FileStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads and writes a session's key maps and user id as JSON files in the session's directory.
 */
public class MetadataFileStore {
  public static final String KEYS_FILE = "keys";
  public static final String INTERNAL_KEYS_FILE = "internal-keys";
  public static final String USER_DATA_FILE = "user-data";
  public static final String KEY_USER_ID = "userId";

  public final FileStore fileStore;

  public MetadataFileStore(FileStore fileStore) {
    this.fileStore = fileStore;
  }

  /** A missing or unreadable file gives an empty map. */
  public Map<String, String> readKeys(String sessionId, boolean isInternal) {
    File file = fileStore.getSessionFile(sessionId, isInternal ? INTERNAL_KEYS_FILE : KEYS_FILE);
    // A missing or zero-length file returns the empty result before parsing, so an empty file is
    // kept and not deleted as damaged.
    if (!file.exists() || file.length() == 0) {
      return Collections.emptyMap();
    }
    try {
      JSONObject object = new JSONObject(readText(file));
      Map<String, String> map = new HashMap<>();
      Iterator<String> names = object.keys();
      while (names.hasNext()) {
        String name = names.next();
        // The isNull check turns a JSON null back into a null value, matching how writeKeys stores
        // null values.
        map.put(name, object.isNull(name) ? null : object.optString(name));
      }
      return map;
    } catch (IOException | JSONException e) {
      // Deleting the unreadable file means later reads return the empty result without parsing it
      // again.
      file.delete();
      return Collections.emptyMap();
    }
  }

  /** A missing or unreadable file gives null. */
  public String readUserId(String sessionId) {
    File file = fileStore.getSessionFile(sessionId, USER_DATA_FILE);
    if (!file.exists() || file.length() == 0) {
      return null;
    }
    try {
      JSONObject object = new JSONObject(readText(file));
      // optString with a null default also gives null when the userId member is absent.
      return object.isNull(KEY_USER_ID) ? null : object.optString(KEY_USER_ID, null);
    } catch (IOException | JSONException e) {
      file.delete();
      return null;
    }
  }

  public void writeKeys(String sessionId, Map<String, String> keys, boolean isInternal) {
    File file = fileStore.getSessionFile(sessionId, isInternal ? INTERNAL_KEYS_FILE : KEYS_FILE);
    try {
      JSONObject object = new JSONObject();
      for (Map.Entry<String, String> entry : keys.entrySet()) {
        // org.json's put removes a key when the value is null, so JSONObject.NULL is written to
        // keep a key whose value is null.
        object.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
      }
      writeText(file, object.toString());
    } catch (IOException | JSONException e) {
      // A failed write deletes the file, so no partly written JSON stays behind for a later read.
      file.delete();
    }
  }

  private static String readText(File file) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      // The buffer is sized from the file's length when read starts, and the cast assumes the file
      // fits in an int-sized array.
      byte[] buffer = new byte[(int) file.length()];
      int read = 0;
      while (read < buffer.length) {
        // A single read may return fewer bytes than asked for, so the loop repeats until the
        // buffer is full or the stream ends.
        int n = in.read(buffer, read, buffer.length - read);
        if (n < 0) {
          break;
        }
        read += n;
      }
      // Only the bytes actually read are decoded, so a file that shrank during the read does not
      // leave trailing zero bytes in the text.
      return new String(buffer, 0, read, StandardCharsets.UTF_8);
    }
  }

  private static void writeText(File file, String text) throws IOException {
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }
}
