package com.torredex.netstar.extentions.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Formats the instant in the device's time zone.
     */
    public static String ConvertUtcDateToLocalDate(Date date, String outFormat) {
        return new SimpleDateFormat(outFormat, Locale.getDefault()).format(date);
    }

    /**
     * Reads the text as a UTC time in inFormat and gives it in outFormat in the device's time
     * zone. Text that does not parse (e.g. "---") is returned as it is.
     */
    public static String ConvertUtcDateToLocalDate(String date, String inFormat, String outFormat) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inFormat, Locale.getDefault());
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return ConvertUtcDateToLocalDate(in.parse(date), outFormat);
        } catch (ParseException e) {
            return date;
        }
    }
}
