package ir.elrora.BaseModule.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    // Today's Jalali (Shamsi) date as "yyyy/MM/dd", zero-padded, ASCII digits.
    public static String todayShamsi() {
        Calendar c = Calendar.getInstance();
        int[] j = gregorianToJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    // The current local (Gregorian) time in the given pattern, ASCII digits.
    public static String nowDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    // Gregorian (month 1..12) to Jalali {year, month, day}.
    static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] gDaysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // After February this year's own leap day, if any, has passed, so leap days are counted up
        // to gy + 1.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        // Days since a fixed epoch, counting Gregorian leap days up to this date.
        long days = 355666 + (365L * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100)
                + ((gy2 + 399) / 400) + gd + gDaysBeforeMonth[gm - 1];
        // 12053 days is a 33-year cycle (33 * 365 + 8) and 1461 is a four-year span (4 * 365 + 1).
        long jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // Day indexes 0..365 fall in the first year of the four, so that year has 366 days; each
        // later year has 365.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        // The first six months have 31 days (6 * 31 = 186) and the rest have 30.
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }
}
