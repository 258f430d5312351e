/*
 * Supplies Joda-Time with a chronology and a millisecond value for any ReadableInstant. The millis
 * come straight from the instant, and the chronology comes from the caller or the instant.
 */
package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;
import org.joda.time.chrono.ISOChronology;

/**
 * Converter for ReadableInstant objects.
 */
public class InstantConverter extends BaseConverter
        implements InstantConvertible, ChronologyProvider {

    /** Singleton instance for this converter. */
    public static final InstantConverter INSTANCE = new InstantConverter();

    @Override
    public Chronology selectChronology(Object object, Chronology chrono) {
        // A chronology passed in wins. Otherwise the instant's own is used, which
        // DateTimeUtils.getChronology turns into ISO when it is null.
        return (chrono == null ? DateTimeUtils.getChronology(((ReadableInstant) object).getChronology()) : chrono);
    }

    @Override
    public Chronology getChronologyInZone(Object object, DateTimeZone zone) {
        Chronology chrono = ((ReadableInstant) object).getChronology();
        if (chrono == null) {
            return ISOChronology.getInstance(zone);
        }
        DateTimeZone chronoZone = chrono.getZone();
        // Zones are compared by identity. Only a different zone triggers withZone, and a null
        // result falls back to ISO in that zone.
        if (chronoZone != zone) {
            chrono = chrono.withZone(zone);
            if (chrono == null) {
                chrono = ISOChronology.getInstance(zone);
            }
        }
        return chrono;
    }

    @Override
    public long getInstantMillis(Object object, Chronology chrono) {
        // chrono is ignored, since the instant already holds absolute millis.
        return ((ReadableInstant) object).getMillis();
    }

    @Override
    public Class<?> getSupportedType() {
        return ReadableInstant.class;
    }

}
