package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;

/**
 * Converts an object to an instant: its millis and its chronology.
 */
public interface InstantConvertible {
    Chronology selectChronology(Object object, Chronology chrono);

    Chronology getChronologyInZone(Object object, DateTimeZone zone);

    long getInstantMillis(Object object, Chronology chrono);
}
