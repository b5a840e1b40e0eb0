/*
 * Checks Util's conversion of server timestamps to Jalali dates across a year boundary and in an
 * older year, that today's date matches the converter's output, and that converttocal keeps the
 * hour of a timestamp.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;

import com.dormerio.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The dates the app stores and shows are Jalali dates. */
@RunWith(RobolectricTestRunner.class)
public class DatesTest {

    @Test
    public void convertsAcrossTheJalaliNewYear() {
        // The last day of 1403 is the 30th, one day later than the 29th that ends 1402, and the
        // next day is the first of 1404.
        assertEquals("1403/12/30", Util.convert("2025-03-20 10:00:00"));
        assertEquals("1404/1/1", Util.convert("2025-03-21 10:00:00"));
        assertEquals("1402/12/29", Util.convert("2024-03-19 10:00:00"));
        assertEquals("1357/11/22", Util.convert("1979-02-11 10:00:00"));
    }

    @Test
    public void todayIsJalali() {
        Calendar now = Calendar.getInstance();
        // Built from the device calendar at a fixed 10:00 so both sides convert the same day.
        String today = String.format("%d-%02d-%02d 10:00:00", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        assertEquals(Util.convert(today), Util.getCurrentDate());
    }

    @Test
    public void serverTimeAtNoonIsNoon() {
        // Read as a 24-hour field: 00:30 must give 0, not 12.
        assertEquals(12, Util.converttocal("2025-03-20 12:30:00").get(Calendar.HOUR_OF_DAY));
        assertEquals(0, Util.converttocal("2025-03-20 00:30:00").get(Calendar.HOUR_OF_DAY));
    }
}
