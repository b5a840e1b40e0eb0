/*
 * Turns a Gregorian date into a Jalali one in a single pass. It counts days from a fixed epoch,
 * then removes whole 33-year cycles, then 4-year groups, then months. The class holds no state;
 * the two tables give month lengths for common years.
 */
package com.dormerio.calendar;

/**
 * Converts Gregorian dates to the Jalali (Persian) calendar. Months are 0-based on both sides, as
 * in java.util.Calendar; days are 1-based. Valid from 20 March 1600 (1 Farvardin 979) on.
 */
public class JalaliCalendar {

    /**
     * February is 28 here; gregorianToJalali adds the leap day on its own.
     */
    private static final int[] GREGORIAN_MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Esfand has 29 in common years; a leap year's day 30 of Esfand comes from the last month
     * taking whatever is left, because the month loop stops at index 11.
     */
    private static final int[] JALALI_MONTH_DAYS = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

    public static class YearMonthDate {
        private int year;
        private int month;
        private int date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }
    }

    /**
     * Counts the days since 1 January 1600 (Gregorian), which lies 79 days before 1 Farvardin 979.
     * From there the Jalali year follows from its 33-year cycles of 12053 days and 4-year groups of
     * 1461 days. For example, 20 March 2024 (month 2) gives 1403/0/1.
     */
    public YearMonthDate gregorianToJalali(YearMonthDate gregorian) {
        int gy = gregorian.getYear() - 1600;
        int gm = gregorian.getMonth();
        int gd = gregorian.getDate() - 1;

        // Adds the leap days of the years before gy: multiples of 4 since 1600, minus centuries,
        // plus multiples of 400, and the +3, +99 and +399 offsets count 1600 itself. Example: gy 1
        // gives 365 + 1 - 1 + 1 = 366.
        int days = 365 * gy + (gy + 3) / 4 - (gy + 99) / 100 + (gy + 399) / 400;
        for (int i = 0; i < gm; i++)
            days += GREGORIAN_MONTH_DAYS[i];
        // The leap day moves only dates after February, month index 1.
        if (gm > 1 && isGregorianLeap(gregorian.getYear()))
            days++;
        days += gd;

        int jDays = days - 79;
        int cycles = jDays / 12053;
        jDays %= 12053;
        int jy = 979 + 33 * cycles + 4 * (jDays / 1461);
        jDays %= 1461;
        // In a 4-year group the first year has 366 days and the others 365; the -1 removes that
        // extra day before dividing. Example: day 366 gives one more year and day 0.
        if (jDays >= 366) {
            jy += (jDays - 1) / 365;
            jDays = (jDays - 1) % 365;
        }

        int jm = 0;
        while (jm < 11 && jDays >= JALALI_MONTH_DAYS[jm]) {
            jDays -= JALALI_MONTH_DAYS[jm];
            jm++;
        }
        return new YearMonthDate(jy, jm, jDays + 1);
    }

    private static boolean isGregorianLeap(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
