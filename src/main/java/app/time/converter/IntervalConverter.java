/*
 * Lets a ReadableInterval fill a period, fill a mutable interval or give a duration. The duration
 * comes straight from the interval's millis. Periods are split into the target's fields by a
 * chronology, and mutable intervals copy the bounds and then take a chronology.
 */
package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.ReadWritableInterval;
import org.joda.time.ReadWritablePeriod;
import org.joda.time.ReadableInterval;

/**
 * Converter for ReadableInterval objects.
 */
public class IntervalConverter extends BaseConverter
        implements IntervalConvertible, DurationConvertible, PeriodConvertible {

    /** Singleton instance for this converter. */
    public static final IntervalConverter INSTANCE = new IntervalConverter();

    @Override
    public void setIntoPeriod(ReadWritablePeriod writablePeriod, Object object, Chronology chrono) {
        ReadableInterval interval = (ReadableInterval) object;
        if (chrono == null) {
            // getIntervalChronology uses the interval's own chronology, or ISO when it has none.
            chrono = DateTimeUtils.getIntervalChronology(interval);
        }
        // chrono.get returns one value per field of the period's type, measured from the start
        // millis to the end millis, and each value is copied by index.
        int[] values = chrono.get(writablePeriod, interval.getStartMillis(), interval.getEndMillis());
        for (int i = 0; i < values.length; i++) {
            writablePeriod.setValue(i, values[i]);
        }
    }

    @Override
    public long getDurationMillis(Object object) {
        return ((ReadableInterval) object).toDurationMillis();
    }

    @Override
    public Class<?> getSupportedType() {
        return ReadableInterval.class;
    }

    @Override
    public void setIntoMutableInterval(ReadWritableInterval writableInterval, Object object, Chronology chrono) {
        ReadableInterval input = (ReadableInterval) object;
        writableInterval.setInterval(input);
        // Set after setInterval so an explicit chrono takes precedence; without one, the input's
        // chronology is applied.
        if (chrono != null) {
            writableInterval.setChronology(chrono);
        } else {
            writableInterval.setChronology(input.getChronology());
        }
    }

    @Override
    public boolean isReadableInterval(Object object, Chronology chrono) {
        // Any object that reaches this converter is already a ReadableInterval.
        return true;
    }

}
