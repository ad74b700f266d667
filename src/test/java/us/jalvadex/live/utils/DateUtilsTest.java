/*
 * Tests DateUtils parsing with a pattern and a zone, the server's UTC timestamp round trip, minute
 * durations, year checks and calendar-day comparison.
 */
package us.jalvadex.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void parsesAndFormats() {
        assertNull(DateUtils.parseDate("yyyy-MM-dd", null, "not a date"));
        assertNull(DateUtils.parseUTCDate("2013-09-20 03:32"));
        Date utc = DateUtils.parseUTCDate("2013-09-20T03:32:45.000Z");
        // The trailing Z marks UTC, so the same wall time parsed in GMT with a plain pattern must
        // give the same instant.
        assertEquals(utc, DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT"), "2013-09-20 03:32:45"));
        Date now = new Date();
        // Equality with new Date() holds only if the server format keeps the milliseconds.
        assertEquals(now, DateUtils.parseUTCDate(DateUtils.getUTCTimeServerFormat(now)));
        // 125000 ms is 2 min 5 s. 3600000 ms stays 60:00, so the minutes are not wrapped into
        // hours.
        assertEquals("02:05", DateUtils.getMinuteTimeFormat(125000));
        assertEquals("60:00", DateUtils.getMinuteTimeFormat(3600000));

        // the server's format keeps ASCII digits in a locale with other digits
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals("2013-09-20T03:32:45.000Z", DateUtils.getUTCTimeServerFormat(utc));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void validYears() {
        assertFalse(DateUtils.isValidYear((String) null));
        assertFalse(DateUtils.isValidYear(""));
        assertFalse(DateUtils.isValidYear("20x3"));
        assertTrue(DateUtils.isValidYear("2013"));
        assertFalse(DateUtils.isValidYear(999));
        assertTrue(DateUtils.isValidYear(2013));
        assertFalse(DateUtils.isValidYear(10000));
    }

    /**
     * The test passes only if the last call, with a null date, throws IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void comparesDays() {
        Calendar cal = Calendar.getInstance();
        cal.set(2017, Calendar.MARCH, 5, 0, 10);
        Date morning = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        assertTrue(DateUtils.isSameDay(morning, cal.getTime()));
        // 23:10 plus an hour is 00:10 on 6 March, which is the next day.
        cal.add(Calendar.HOUR_OF_DAY, 1);
        assertFalse(DateUtils.isSameDay(morning, cal.getTime()));
        DateUtils.isSameDay(morning, (Date) null);
    }
}
