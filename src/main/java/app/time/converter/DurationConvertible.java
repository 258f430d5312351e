package app.time.converter;

/**
 * Converts an object to a duration in milliseconds.
 */
public interface DurationConvertible {
    long getDurationMillis(Object object);
}
