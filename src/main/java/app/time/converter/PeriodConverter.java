/*
 * Copies a ReadablePeriod into a writable period and reports its period type, so a converted
 * period keeps the source's fields.
 */
package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.PeriodType;
import org.joda.time.ReadWritablePeriod;
import org.joda.time.ReadablePeriod;

/**
 * Converter for ReadablePeriod objects.
 */
public class PeriodConverter extends BaseConverter
        implements PeriodConvertible {

    /** Singleton instance for this converter. */
    public static final PeriodConverter INSTANCE = new PeriodConverter();

    @Override
    public void setIntoPeriod(ReadWritablePeriod period, Object object, Chronology chrono) {
        // setPeriod copies the values directly; the chronology argument plays no part.
        period.setPeriod((ReadablePeriod) object);
    }

    @Override
    public Class<?> getSupportedType() {
        return ReadablePeriod.class;
    }

    @Override
    public PeriodType getPeriodType(Object object) {
        return ((ReadablePeriod) object).getPeriodType();
    }

}
