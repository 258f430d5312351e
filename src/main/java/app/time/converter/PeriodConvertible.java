package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.PeriodType;
import org.joda.time.ReadWritablePeriod;

/**
 * Converts an object to a period: its field values and its period type.
 */
public interface PeriodConvertible {
    void setIntoPeriod(ReadWritablePeriod period, Object object, Chronology chrono);

    PeriodType getPeriodType(Object object);
}
