/*
 * Turns an epoch-millisecond timestamp into display text measured against the current clock: a
 * count plus a localized "ago" suffix for past times under four weeks, and an absolute date for
 * anything older or more than a minute ahead. The shared instance holds no state. Each call reads
 * System.currentTimeMillis() and builds a fresh SimpleDateFormat in the default locale.
 */
package com.zallaria.fake.activity;

import android.text.format.DateUtils;

import com.zallaria.fake.R;

import app.core.prefs.AndroidInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeFormatter {

    /**
     * Single stateless instance; the private constructor below keeps it the only one.
     */
    public static final TimeFormatter instance = new TimeFormatter();

    private TimeFormatter() {
    }

    public final String formatRelativeTime(long dateMillis) {
        long result;
        String suffix;
        long currentTimeMillis = System.currentTimeMillis();

        // Positive when dateMillis is in the past, e.g. now 10:00:00 and date 09:58:30 give 90,000
        // ms.
        long diffMillis = currentTimeMillis - dateMillis;

        // more than a minute in the future: show the full date and time
        if (diffMillis <= -DateUtils.MINUTE_IN_MILLIS) {
            return formatDateTime(dateMillis);
        }

        // Times less than a minute ahead also land here: their negative difference divides to zero
        // or below and is raised to 1, so they read as one minute ago. 90,000 ms divides to 1
        // minute.
        if (diffMillis < DateUtils.HOUR_IN_MILLIS) {
            long min = diffMillis / DateUtils.MINUTE_IN_MILLIS;
            if (min <= 0) min = 1;
            result = min;
            // minutes suffix
            suffix = AndroidInfo.instance.getString(R.string.minutes_ago);
        } else if (diffMillis < DateUtils.DAY_IN_MILLIS) {
            long hour = diffMillis / DateUtils.HOUR_IN_MILLIS;
            if (hour <= 0) hour = 1;
            result = hour;
            // hours suffix
            suffix = AndroidInfo.instance.getString(R.string.hours_ago);
        } else if (diffMillis < DateUtils.WEEK_IN_MILLIS) {
            long day = diffMillis / DateUtils.DAY_IN_MILLIS;
            if (day <= 0) day = 1;
            result = day;
            // days suffix
            suffix = AndroidInfo.instance.getString(R.string.days_ago);
        } else if (diffMillis < 2419200000L) {
            long week = diffMillis / DateUtils.WEEK_IN_MILLIS;
            if (week <= 0) week = 1;
            result = week;
            // weeks suffix
            suffix = AndroidInfo.instance.getString(R.string.weeks_ago);
        } else {
            return formatDate(dateMillis);
        }

        // The number and suffix are joined with no separator, so any spacing has to come from the
        // string resource.
        return String.valueOf(result) + suffix;
    }

    private final String formatDate(long dateMillis) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);

        return sdf.format(new Date(dateMillis));
    }

    private final String formatDateTime(long dateMillis) {
        Locale locale = Locale.getDefault();
        // Uses the 24-hour HH field; only reached for times at least a minute in the future.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);

        return sdf.format(new Date(dateMillis));
    }
}
