/*
 * Converts date-time strings between the server's UTC patterns and the app's display patterns in
 * Asia/Kolkata time, and builds countdown and notification time labels. A ParseException never
 * reaches callers: it is printed, sent to Crashlytics, and replaced by an empty string, zero or
 * the current time, depending on the method. Each formatter is created per call, so none is shared
 * between threads.
 */
package in.miberel.radagast.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Patterns with hh and a use the 12-hour clock, while the server patterns use HH for 24-hour
     * time. In SERVER_PUSH_TIME the T and Z are quoted literals, so Z is matched as text and not
     * read as a time zone.
     */
    public static final String APP_TIME = "hh:mm a";
    public static final String APP_DATE = "dd-MMM-yyyy";
    public static final String APP_DATE_NO_YEAR = "dd MMM";
    public static final String APP_DATE_SHORT_YEAR = "dd MMM yy";
    public static final String APP_DATE_TIME = "dd-MMM-yyyy hh:mm aa";
    public static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String SERVER_DATE = "yyyy-MM-dd";
    public static final String SERVER_PUSH_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final long MINUTE_MILLIS = 60 * 1000;

    /**
     * Example: 3,725,000 ms is 3725 s and one whole hour, giving 01:02:05, while 125,000 ms has no
     * hours and gives 02:05. Leftover milliseconds are dropped, not rounded.
     */
    public static String getCountDownTimeFormat(long totalMilliSeconds) {
        long totalSeconds = totalMilliSeconds/1000;
        long hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, totalSeconds / 60 % 60, totalSeconds % 60);
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d", totalSeconds / 60 % 60, totalSeconds % 60);
        }
    }

    public static String currDateTimeInString() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = getServerSimpleDateTimeFormat();
        // Formats the current instant as Kolkata wall-clock time in the server pattern, whatever
        // the device zone is.
        df.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return df.format(c.getTimeInMillis());
    }

    public static SimpleDateFormat getServerSimpleDateTimeFormat() {
        return new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH);
    }

    /**
     * converts a UTC DateTime from the server in inputFormat to an Asia/Kolkata DateTime in outputFormat
     */
    public static String stringifyDateTimeFromServer(String serverOrderDateTime, String inputFormat, String outputFormat) {
        // Stays empty when StringUtils rejects the input or parsing fails. Example: 10:00:00 UTC
        // in APP_TIME becomes 03:30 PM, since Kolkata is UTC+5:30.
        String readableOrderDateTime = "";
        if (StringUtils.isValidString(serverOrderDateTime)) {
            DateFormat inputDateFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            DateFormat outputDateFormat = new SimpleDateFormat(outputFormat, Locale.ENGLISH);
            outputDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

            try {
                readableOrderDateTime = outputDateFormat.format(inputDateFormat.parse(serverOrderDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        return readableOrderDateTime;
    }

    public static long getDifferenceBetweenTwoTimes(Long accountingTimestamp, Long updatedAccountingTimestamp) {
        // Both arguments are unboxed, so neither may be null; the order does not matter.
        return Math.abs(accountingTimestamp - updatedAccountingTimestamp);
    }

    /**
     * Parses the input, formats it in outputFormat (in Kolkata time when shouldConvertTimezone is
     * true), then parses that text again in the device's default zone. The result is the true
     * instant only when no conversion is asked for or the device is on Kolkata time. Fields absent
     * from outputFormat, such as seconds in APP_DATE_TIME, are lost. Returns 0 on a parse failure.
     */
    public static long convertStringDateTimeInLong(String serverShiftTime, String inputFormat, String outputFormat, boolean shouldConvertTimezone) {
        DateFormat inputDateFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
        DateFormat outputDateFormat = new SimpleDateFormat(outputFormat, Locale.ENGLISH);
        if (shouldConvertTimezone) {
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            outputDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        }
        String readableOrderDateTime;
        Date date;
        long dateTimeInMilliSec = 0;

        try {
            readableOrderDateTime = outputDateFormat.format(inputDateFormat.parse(serverShiftTime));
            SimpleDateFormat formatter = new SimpleDateFormat(outputFormat, Locale.ENGLISH);
            date = formatter.parse(readableOrderDateTime);
            dateTimeInMilliSec = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return dateTimeInMilliSec;
    }

    public static Date extractDateFromString(String inputTimeFormat, String stringifiedDateTime) {
        DateFormat df = new SimpleDateFormat(inputTimeFormat, Locale.ENGLISH);
        // Starts as the current time, which is returned unchanged when parsing fails, so callers
        // cannot tell a failure from now.
        Date date = new Date();
        try {
            date = df.parse(stringifiedDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return date;
    }

    public static String convertStringDateTimeToAnother(String inputTimeFormat, String outputTimeFormat, String stringifiedDateTime) {
        Date extractedDate = extractDateFromString(inputTimeFormat, stringifiedDateTime);
        // There is no zone conversion here: both patterns use the device default zone, and a bad
        // input yields the current time in the output pattern.
        return new SimpleDateFormat(outputTimeFormat, Locale.ENGLISH).format(extractedDate);
    }

    public static boolean isTomorrow(String inputDateFormat, String date) {
        Calendar calendar = Calendar.getInstance();
        // Compares year and day of year against now plus one day, so a year-end rollover is
        // handled; an unparsable date reads as now and gives false.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(DateTimeUtils.extractDateFromString(inputDateFormat, date));
        return calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                &&
                calendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR);
    }

    public static String convertServerDateTimeForNotif(Context context, String notifTimestamp) {
        // The clock time is computed once in Kolkata time and reused by all three labels.
        String time = DateTimeUtils.stringifyDateTimeFromServer(notifTimestamp
                , DateTimeUtils.SERVER_DATE_TIME, DateTimeUtils.APP_TIME);
        String notifDate;
        //If notifTimestamp is today
        if (DateUtils.isToday(DateTimeUtils.convertStringDateTimeInLong(notifTimestamp, DateTimeUtils.SERVER_DATE_TIME,
                DateTimeUtils.APP_DATE_TIME, true))) {
            notifDate = RadagastApp.getInstance().getResources().getString(R.string.shift_status_today) + " at "
                    + time;
        } else {
            // Yesterday is found by stepping the calendar back one day and matching year and day
            // of year, as isTomorrow does forward.
            Calendar calendarYesterday = Calendar.getInstance();
            calendarYesterday.add(Calendar.DAY_OF_YEAR, -1);
            Calendar calendarStartTime = Calendar.getInstance();
            calendarStartTime.setTimeInMillis(DateTimeUtils.convertStringDateTimeInLong(notifTimestamp, DateTimeUtils.SERVER_DATE_TIME,
                    DateTimeUtils.APP_DATE_TIME, true));
            //If notifTimestamp is yesterday
            if (calendarYesterday.get(Calendar.YEAR) == calendarStartTime.get(Calendar.YEAR)
                    && calendarYesterday.get(Calendar.DAY_OF_YEAR) == calendarStartTime.get(Calendar.DAY_OF_YEAR)) {
                notifDate = RadagastApp.getInstance().getResources().getString(R.string.shift_status_yesterday) + " at " + time;
            } else {
                //If notifTimestamp is any other day
                notifDate = DateTimeUtils.stringifyDateTimeFromServer(notifTimestamp, DateTimeUtils.SERVER_DATE_TIME, DateTimeUtils.APP_DATE_NO_YEAR) + " at " + time;
            }
        }
        return notifDate;
    }

}
