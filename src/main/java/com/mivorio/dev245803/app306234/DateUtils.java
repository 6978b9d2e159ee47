/*
 * Formats the current time and parses stored text in one fixed pattern. The US locale keeps digits
 * and field order independent of the device language, and the time zone is the device default both
 * ways.
 */
package com.mivorio.dev245803.app306234;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the feed provider stores them, to the second.
 */
public final class DateUtils {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    public static String getCurrentDateString() {
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /** Returns null for text it can't parse. */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
