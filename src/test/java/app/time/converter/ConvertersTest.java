/*
 * Calls the Joda-Time converter singletons on a UTC DateTime, an interval from it, a
 * weeks-and-days period and a LocalDate, and compares each answer with what Joda computes
 * directly. The Paris zone and a GJ chronology are passed in to show that a zone or chronology
 * given as an argument replaces the one the object carries.
 */
package app.time.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.MutableInterval;
import org.joda.time.MutablePeriod;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.YearMonth;
import org.joda.time.chrono.GJChronology;
import org.joda.time.chrono.ISOChronology;
import org.junit.Test;

/** The Joda-Time converters read instants, intervals, periods and partials. */
public class ConvertersTest {

    private static final DateTimeZone PARIS = DateTimeZone.forID("Europe/Paris");

    @Test
    public void convertersConvert() {
        DateTime start = new DateTime(2024, 1, 31, 10, 0, ISOChronology.getInstance(DateTimeZone.UTC));
        // From the 31st, plusMonths(1) lands on the last day of February, so splitting the
        // interval back yields exactly 1 month, 2 days and 3 hours.
        DateTime end = start.plusMonths(1).plusDays(2).plusHours(3);

        assertEquals(start.getMillis(), InstantConverter.INSTANCE.getInstantMillis(start, null));
        // start is ISO in UTC; asked for Paris, the converter keeps the ISO chronology and moves
        // it into the given zone.
        assertEquals(ISOChronology.getInstance(PARIS), InstantConverter.INSTANCE.getChronologyInZone(start, PARIS));

        Interval interval = new Interval(start, end);
        assertEquals(end.getMillis() - start.getMillis(), IntervalConverter.INSTANCE.getDurationMillis(interval));
        MutablePeriod period = new MutablePeriod(PeriodType.yearMonthDayTime());
        IntervalConverter.INSTANCE.setIntoPeriod(period, interval, null);
        assertEquals(new Period(0, 1, 0, 2, 3, 0, 0, 0, PeriodType.yearMonthDayTime()), period.toPeriod());
        MutableInterval copy = new MutableInterval();
        // The start millis are copied unchanged while the chronology passed in replaces the
        // interval's ISO one.
        IntervalConverter.INSTANCE.setIntoMutableInterval(copy, interval, GJChronology.getInstance(PARIS));
        assertEquals(start.getMillis(), copy.getStartMillis());
        assertEquals(GJChronology.getInstance(PARIS), copy.getChronology());

        Period weeks = Period.weeks(3).withDays(2);
        MutablePeriod into = new MutablePeriod();
        PeriodConverter.INSTANCE.setIntoPeriod(into, weeks, null);
        // normalizedStandard in the source's period type puts the copy into the same field layout
        // before equals, which compares both values and type: 3 weeks and 2 days.
        assertEquals(weeks, into.toPeriod().normalizedStandard(weeks.getPeriodType()));
        assertEquals(weeks.getPeriodType(), PeriodConverter.INSTANCE.getPeriodType(weeks));

        LocalDate date = new LocalDate(2024, 2, 29);
        // A YearMonth as the target asks only for year and month, so the LocalDate gives {2024, 2}
        // and its day is dropped.
        assertArrayEquals(new int[]{2024, 2}, PartialConverter.INSTANCE.getPartialValues(
                new YearMonth(), date, ISOChronology.getInstanceUTC()));
        assertEquals(ISOChronology.getInstance(PARIS), PartialConverter.INSTANCE.getChronologyInZone(date, PARIS));
    }
}
