package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.PeriodType;
import org.joda.time.ReadablePartial;
import org.joda.time.chrono.ISOChronology;

/**
 * Defaults shared by the converters; each converter overrides what its type can answer.
 */
public abstract class BaseConverter {

    protected BaseConverter() {
    }

    /** The class of object this converter handles. */
    public abstract Class<?> getSupportedType();

    /** Without an instant of its own, an object stands for now. */
    public long getInstantMillis(Object object, Chronology chrono) {
        return DateTimeUtils.currentTimeMillis();
    }

    public Chronology getChronologyInZone(Object object, DateTimeZone zone) {
        return ISOChronology.getInstance(zone);
    }

    public Chronology selectChronology(Object object, Chronology chrono) {
        return DateTimeUtils.getChronology(chrono);
    }

    /** Reads the partial's fields from the object's instant in the given chronology. */
    public int[] getPartialValues(ReadablePartial fieldSource, Object object, Chronology chrono) {
        long instant = getInstantMillis(object, chrono);
        return chrono.get(fieldSource, instant);
    }

    public PeriodType getPeriodType(Object object) {
        return PeriodType.standard();
    }

    public boolean isReadableInterval(Object object, Chronology chrono) {
        return false;
    }

    @Override
    public String toString() {
        Class<?> type = getSupportedType();
        return "Converter[" + (type == null ? "null" : type.getName()) + "]";
    }
}
