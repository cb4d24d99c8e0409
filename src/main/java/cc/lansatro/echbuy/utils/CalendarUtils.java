package cc.lansatro.echbuy.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

    /**
     * SimpleDateFormat yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static final SimpleDateFormat UTC_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    /**
     * Same as UTC_FORMAT with milliseconds added; the Z is literal text, not a zone conversion.
     */
    public static final SimpleDateFormat UTC_FORMAT_ = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    public static String getStrDate(Calendar cal) {
        // Calendar.MONTH starts at zero, so January gives 0 and prints as 01.
        int mon = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // HOUR is the 12-hour field, 0 to 11, with no AM/PM marker, so 15:05 prints as 03:05.
        int hour = cal.get(Calendar.HOUR);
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
        // Integer division drops the milliseconds: 1500 ms gives 1 second.
        return (date.getTime() / 1000);
    }

    public static Date unixTimestamp2Date(int timestamp) {
        // Casting before multiplying keeps seconds such as 2000000000 from overflowing int.
        return new Date((long) timestamp * 1000);
    }
}
