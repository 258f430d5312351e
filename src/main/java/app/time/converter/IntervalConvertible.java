/*
 * Lets a converter say whether an object is a readable interval and write that object into a
 * mutable interval in a chronology.
 */
package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.ReadWritableInterval;

/**
 * Converts an object to an interval.
 */
public interface IntervalConvertible {
    boolean isReadableInterval(Object object, Chronology chrono);

    void setIntoMutableInterval(ReadWritableInterval writableInterval, Object object, Chronology chrono);
}
