/*
 * Escapes text for use between JSON quotes, writing straight into the caller's StringBuilder so no
 * intermediate string is built.
 */
package app.util;

/**
 * JSON string escaping.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Appends value to out as the inside of a JSON string literal (quotes not included). A null
     * value appends nothing.
     */
    public static void escape(String value, StringBuilder out) {
        if (value == null) {
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Quote, backslash and five control characters get their short two-character escapes.
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
    }
}
