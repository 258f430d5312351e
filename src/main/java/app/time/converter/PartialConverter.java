/*
 * Reads a chronology and field values out of a ReadablePartial. The chronology comes from the
 * caller or the partial. Field values are copied for the target partial's field types and then
 * checked by the chronology.
 */
package app.time.converter;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadablePartial;

/**
 * Converter for ReadablePartial objects.
 */
public class PartialConverter extends BaseConverter
        implements ChronologyProvider {

    /** Singleton instance for this converter. */
    public static final PartialConverter INSTANCE = new PartialConverter();

    @Override
    public Chronology selectChronology(Object object, Chronology chrono) {
        return (chrono == null ? DateTimeUtils.getChronology(((ReadablePartial) object).getChronology()) : chrono);
    }

    @Override
    public Chronology getChronologyInZone(Object object, DateTimeZone zone) {
        // Resolves the chronology first, so a partial without one gets ISO before the zone is
        // applied.
        return selectChronology(object, null).withZone(zone);
    }

    @Override
    public Class<?> getSupportedType() {
        return ReadablePartial.class;
    }

    @Override
    public int[] getPartialValues(
            ReadablePartial partial, Object object, Chronology chrono) {
        ReadablePartial input = (ReadablePartial) object;
        int size = partial.size();
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            // Each value is looked up by field type rather than index, so the input's fields may
            // be ordered differently from the target's.
            values[i] = input.get(partial.getFieldType(i));
        }
        // chrono is dereferenced here, and validate checks each value against its field's range.
        chrono.validate(partial, values);
        return values;
    }

}
