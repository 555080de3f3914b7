/*
 * Date helpers for chat rows. formatMessageTime parses stored "yyyy-MM-dd HH:mm:ss" timestamps
 * with one shared parser and picks a short display form. currentTimestamp builds compact numeric
 * stamps. getFcmPreferences opens the separate preferences file that ElloCommon reads the profile
 * id and registration id from.
 */
package com.hl.ello.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Shared across calls; its time zone is set to "IST" again on every formatMessageTime call
     * before parsing.
     */
    private static final SimpleDateFormat parser = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Index 0 is the default-locale date form and index 1 the time form.
     */
    private static final DateFormat[] displayFormats = {
            DateFormat.getDateInstance(),
            DateFormat.getTimeInstance()
    };

    public static SharedPreferences getFcmPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".FCM", Context.MODE_PRIVATE);
    }

    public static String currentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        return simpleDateFormat.format(new Date());
    }

    public static String formatMessageTime(String timestamp) {
        parser.setTimeZone(TimeZone.getTimeZone("IST"));
        try {
            Calendar messageDate = Calendar.getInstance();
            messageDate.setTime(parser.parse(timestamp));
            Calendar currentDate = Calendar.getInstance();
            // The parsed instant is compared with the device's current calendar day in the default
            // zone.
            if (currentDate.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR)
                    && currentDate.get(Calendar.MONTH) == messageDate.get(Calendar.MONTH)
                    && currentDate.get(Calendar.DAY_OF_MONTH) == messageDate.get(Calendar.DAY_OF_MONTH)) {
                // Today, show only time
                return displayFormats[1].format(messageDate.getTime());
            } else {
                // Show only date
                return displayFormats[0].format(messageDate.getTime());
            }
        } catch (ParseException e) {
            // Text that cannot be parsed is shown as it is.
            return timestamp;
        }
    }
}
