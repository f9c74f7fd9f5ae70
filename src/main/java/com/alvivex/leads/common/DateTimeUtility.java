/*
 * Formats and parses date strings with a fixed set of shared SimpleDateFormat patterns, using the
 * device's default locale and time zone. The formatters return text for a given Date or for the
 * current moment. The parsers print the stack trace and return null when the text doesn't match,
 * and the birthdate helpers turn that null into an empty string.
 */
package com.alvivex.leads.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtility {
    static SimpleDateFormat DateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    static SimpleDateFormat DateFormat = new SimpleDateFormat("dd/MM/yyyy");
    static SimpleDateFormat BirthdayFormat = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * TimeFormat and DateTimeShortFormat use the same full pattern as DateTimeFormat. The "Time"
     * and "Short" methods built on them therefore return day, month, year and seconds, not just a
     * time.
     */
    static SimpleDateFormat TimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    static SimpleDateFormat DateTimeShortFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Hours and minutes only, e.g. 14:05.
     */
    static SimpleDateFormat ShortTimeFormat = new SimpleDateFormat("HH:mm");

    public static String GetCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return DateFormat.format(calendar.getTime());
    }

    public static String GetFormattedDate(Date LocDate) {
        return DateFormat.format(LocDate);
    }

    public static String GetShortCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        return ShortTimeFormat.format(calendar.getTime());
    }

    public static String GetFormattedShortTime(Date LocDate) {
        return ShortTimeFormat.format(LocDate);
    }

    public static String GetFormattedShortDateTime(Date LocDate) {
        return DateTimeShortFormat.format(LocDate);
    }

    public static String GetCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        return DateTimeFormat.format(calendar.getTime());
    }


    public static String GetCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        return TimeFormat.format(calendar.getTime());
    }

    public static String GetFormatedTime(Date LocDate) {
        return TimeFormat.format(LocDate);
    }

    public static String GetFormatedBirthdate(Date LocDate) {
        // A null date, such as a failed parse in ConvertToBirthdateString, gives "" instead of an
        // exception.
        if (LocDate != null) {
            return BirthdayFormat.format(LocDate);
        } else {
            return "";
        }
    }

    /**
     * Reformats a dd/MM/yyyy string into the long form: e.g. "05/03/2020" becomes "05 March 2020",
     * with the month name in the default locale. Text that doesn't parse gives "".
     */
    public static String ConvertToBirthdateString(String LocDate) {
        Date tmpDate = null;
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over:
            // "32/01/2020" parses as 1 February 2020.
            tmpDate = DateFormat.parse(LocDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return GetFormatedBirthdate(tmpDate);
    }

    public static Date GetBirthDate(String LocDate) {

        Date tmpDate = null;
        try {
            // Expects the long form that GetFormatedBirthdate writes; a dd/MM/yyyy string fails
            // here, and null is returned.
            tmpDate = BirthdayFormat.parse(LocDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tmpDate;
    }

    public static Date GetDateTime(String LocDate) {

        Date tmpDate = null;
        try {
            // Returns null on a mismatch, so callers must check before using the Date.
            tmpDate = DateTimeFormat.parse(LocDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tmpDate;
    }

    public static String GetFormatedDateTime(Date LocDate) {
        return DateTimeFormat.format(LocDate);
    }

    public static String GetFormatedDate(Date LocDate) {
        return DateFormat.format(LocDate);
    }
}
