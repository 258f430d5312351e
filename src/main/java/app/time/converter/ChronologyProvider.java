package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadablePartial;

/**
 * Converts an object to partial field values and tells its chronology.
 */
public interface ChronologyProvider {
    Chronology selectChronology(Object object, Chronology chrono);

    Chronology getChronologyInZone(Object object, DateTimeZone zone);

    int[] getPartialValues(ReadablePartial partial, Object object, Chronology chrono);
}
