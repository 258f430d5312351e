package user.metadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A bounded key/value map: at most maxEntries keys, and keys and values cut to maxEntryLength
 * characters. Keys are trimmed; a new key beyond the limit is refused.
 */
public class KeysMap {
  private final Map<String, String> keys = new HashMap<>();
  private final int maxEntries;
  private final int maxEntryLength;

  public KeysMap(int maxEntries, int maxEntryLength) {
    this.maxEntries = maxEntries;
    this.maxEntryLength = maxEntryLength;
  }

  public synchronized Map<String, String> getKeys() {
    return Collections.unmodifiableMap(new HashMap<>(keys));
  }

  /** Returns true when the map changed. */
  public synchronized boolean put(String key, String value) {
    String sanitizedKey = sanitizeKey(key);
    String sanitizedValue = sanitize(value);
    if (keys.size() >= maxEntries && !keys.containsKey(sanitizedKey)) {
      return false;
    }
    String current = keys.get(sanitizedKey);
    if (keys.containsKey(sanitizedKey)
        && (current == null ? sanitizedValue == null : current.equals(sanitizedValue))) {
      return false;
    }
    keys.put(sanitizedKey, sanitizedValue);
    return true;
  }

  /** Adds the entries while there is room for new keys; existing keys are always updated. */
  public synchronized void putAll(Map<String, String> entries) {
    for (Map.Entry<String, String> entry : entries.entrySet()) {
      put(entry.getKey(), entry.getValue());
    }
  }

  private String sanitizeKey(String key) {
    if (key == null) {
      throw new IllegalArgumentException("Custom attribute key must not be null.");
    }
    return sanitize(key);
  }

  private String sanitize(String value) {
    if (value == null) {
      return null;
    }
    value = value.trim();
    return value.length() > maxEntryLength ? value.substring(0, maxEntryLength) : value;
  }
}
