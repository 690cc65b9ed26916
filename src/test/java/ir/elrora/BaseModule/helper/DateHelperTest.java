/*
 * Checks DateHelper's Gregorian-to-Jalali conversion on fixed dates, and the format and value of
 * todayShamsi and nowDateTime.
 */
package ir.elrora.BaseModule.helper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Shamsi dates that lists, deadlines and the database clean-up compare against. */
public class DateHelperTest {

    @Test
    public void gregorianDatesTurnIntoJalaliAcrossYearAndLeapBoundaries() {
        // Dates on each side of two new years: 1402 ends on month 12 day 29, while 1403 has a day
        // 30 in month 12, so 1404 starts on March 21 instead of March 20.
        assertEquals("[1402, 12, 29]", Arrays.toString(DateHelper.gregorianToJalali(2024, 3, 19)));
        assertEquals("[1403, 1, 1]", Arrays.toString(DateHelper.gregorianToJalali(2024, 3, 20)));
        assertEquals("[1403, 5, 9]", Arrays.toString(DateHelper.gregorianToJalali(2024, 7, 30)));
        assertEquals("[1403, 7, 1]", Arrays.toString(DateHelper.gregorianToJalali(2024, 9, 22)));
        assertEquals("[1403, 12, 30]", Arrays.toString(DateHelper.gregorianToJalali(2025, 3, 20)));
        assertEquals("[1404, 1, 1]", Arrays.toString(DateHelper.gregorianToJalali(2025, 3, 21)));
    }

    @Test
    public void todayIsZeroPaddedAsciiThatSortsAsANumber() {
        String today = DateHelper.todayShamsi();
        assertTrue(today, today.matches("1[34]\\d\\d/\\d\\d/\\d\\d"));
        Calendar c = Calendar.getInstance();
        int[] j = DateHelper.gregorianToJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // Removing the slashes must give year*10000 + month*100 + day, e.g. 1403/05/09 becomes
        // 14030509, which only works when month and day are zero-padded.
        assertEquals(j[0] * 10000 + j[1] * 100 + j[2], Integer.parseInt(today.replaceAll("/", "")));
        assertTrue(DateHelper.nowDateTime("yyyy-MM-dd HH:mm:ss").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
