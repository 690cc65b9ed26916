// Part of the stand-in for the app's web service (the real server cannot be had): turns local
// Gregorian dates into the Shamsi (Jalali) yyyymmdd integers the app uses for tender dates.
package stubserver;

import java.time.LocalDate;

public final class Jalali {

    // Days before each Gregorian month in a common year.
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private Jalali() {
    }

    /** The Shamsi date of today (local) plus the given number of days, as yyyymmdd. */
    public static int today(int plusDays) {
        return of(LocalDate.now().plusDays(plusDays));
    }

    /** The Shamsi date of a Gregorian date, as yyyymmdd. */
    public static int of(LocalDate date) {
        int[] j = fromGregorian(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        return j[0] * 10000 + j[1] * 100 + j[2];
    }

    /**
     * Gregorian year, month, day to Jalali {year, month, day}, by the 33-year arithmetic cycle
     * (agrees with the official calendar for the years the app can meet).
     */
    public static int[] fromGregorian(int gy, int gm, int gd) {
        // Leap days up to this date count the current year only from March on.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        // Day number in a count whose day 0 is 1 Farvardin of Jalali year -1595.
        long days = 355666L + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        // Months 1..6 have 31 days, 7..11 have 30, Esfand 29 or 30.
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
