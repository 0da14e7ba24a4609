package app.bonus.core;

import android.content.Context;
import android.content.res.Resources;

import com.welritia.courtpiece.R;

import java.util.Date;

/**
 * This class turns a date/time into a nice little string reflecting the date/time in comparison to
 * the current device's system date/time.
 * <p/>
 * e.g. 38 days ago, 4 seconds ago, 1 months ago, 23 hours ago etc.
 */
public class TimeAgoFormatter {
    protected Context context;

    public TimeAgoFormatter(Context context) {
        this.context = context;
    }

    /**
     * Turns a timestamp into a nice, formatted String like '38 seconds ago'
     *
     * @param timestampMillis - The timestamp (in milliseconds) - Note: This is "new Date().getTime()" -
     *                        not SECONDS!
     * @return String
     */
    public String format(long timestampMillis) {
        Date date = new Date();
        // A timestamp in the future gives a negative age, which is clamped to 0 seconds below.
        long age = date.getTime() - timestampMillis;

        Resources r = this.context.getResources();

        String formatted;
        String prefix = r.getString(R.string.time_ago_prefix);
        String suffix = r.getString(R.string.time_ago_suffix);

        // The division is done on longs before widening, so seconds are whole numbers: 1999 ms
        // gives 1.0.
        double seconds = Math.abs(age) / 1000;
        if (age < 0) {
            seconds = 0;
        }

        double minutes = seconds / 60;
        double hours = minutes / 60;
        double days = hours / 24;
        double years = days / 365;

        // Bands: under 45 s shows seconds and 45–89 s shows one minute. Under 45 min shows minutes
        // and 45–89 min shows one hour. Under 24 h shows hours and 24–41 h shows one day. Under 30
        // days shows days and 30–44 days shows one month.
        if (seconds < 45.0F) {
            formatted = r.getString(R.string.time_ago_seconds, Math.round(seconds));
        } else if (seconds < 90.0F) {
            formatted = r.getString(R.string.time_ago_minute, 1);
        } else if (minutes < 45.0F) {
            formatted = r.getString(R.string.time_ago_minutes, Math.round(minutes));
        } else if (minutes < 90.0F) {
            formatted = r.getString(R.string.time_ago_hour, 1);
        } else if (hours < 24.0F) {
            formatted = r.getString(R.string.time_ago_hours, Math.round(hours));
        } else if (hours < 42.0F) {
            formatted = r.getString(R.string.time_ago_day, 1);
        } else if (days < 30.0F) {
            formatted = r.getString(R.string.time_ago_days, Math.round(days));
        } else if (days < 45.0F) {
            formatted = r.getString(R.string.time_ago_month, 1);
        } else if (days < 365.0F) {
            // Months are days/30 rounded, so 200 days gives 7. Years use 365-day years, so 730
            // days gives 2.
            formatted = r.getString(R.string.time_ago_months, Math.round(days / 30));
        } else if (years < 1.5F) {
            formatted = r.getString(R.string.time_ago_year, 1);
        } else {
            formatted = r.getString(R.string.time_ago_years, Math.round(years));
        }

        // Prefix and suffix are joined with spaces only when they are non-empty, and trim()
        // removes any whitespace left at the edges.
        StringBuilder stringBuilder = new StringBuilder();
        if (prefix != null && prefix.length() > 0) {
            stringBuilder.append(prefix).append(" ");
        }
        stringBuilder.append(formatted);
        if (suffix != null && suffix.length() > 0) {
            stringBuilder.append(" ").append(suffix);
        }
        return stringBuilder.toString().trim();
    }

}
