/*
 * Date and time conversions: two shared UTC formatters, a fixed-width "year-MM-dd HH:mm" string
 * from a Calendar, and conversions between a Date and whole seconds since the epoch.
 */
package cc.lansatro.echbuy.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    /**
     * SimpleDateFormat yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static final SimpleDateFormat UTC_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    /**
     * Same as UTC_FORMAT with milliseconds added.
     */
    public static final SimpleDateFormat UTC_FORMAT_ = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        // The Z is literal text, so both print in UTC, not in the device's zone.
        UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        UTC_FORMAT_.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String getStrDate(Calendar cal) {
        // MONTH counts from 0, so 1 is added, and each field under 10 gets a leading zero: month
        // 0, day 7, hour 9 and minute 5 give "01-07 09:05" after the year.
        int mon = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY is the 24-hour field, 0 to 23, so 15:05 prints as 15:05.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        String mStrMon = Integer.toString(mon);
        String mStrDay = Integer.toString(day);
        String mStrHour = Integer.toString(hour);
        String mStrMin = Integer.toString(min);

        return "" + cal.get(Calendar.YEAR) + "-"
                + (mon < 10 ? "0" + mStrMon : mStrMon) + "-"
                + (day < 10 ? "0" + mStrDay : mStrDay) + " "
                + (hour < 10 ? "0" + mStrHour : mStrHour) + ":"
                + (min < 10 ? "0" + mStrMin : mStrMin);
    }

    public static Long date2UnixTime(Date date) {
        // Integer division drops the milliseconds, so 1,999 ms gives 1.
        return (date.getTime() / 1000);
    }

    public static Date unixTimestamp2Date(int timestamp) {
        // Widening to long before multiplying keeps large values from overflowing int; 3,000,000
        // times 1000 is beyond the int range.
        return new Date((long) timestamp * 1000);
    }
}
