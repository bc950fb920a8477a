/*
 * Tracks the running minimum and maximum of reading timestamps and WBGT values. checkTime and
 * checkWbgt widen the bounds one sample at a time. updateTime then turns the second-based time
 * bounds into Date values, which getMinDateString and getMaxDateString format as hour, minute and
 * date.
 */
package com.zaldefen.ulife.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HumitureRange {
    private static Calendar c;
    private static SimpleDateFormat mSimpleDateFormat;
    private long maxTime;
    private Date maxDate;
    private long minTime;
    private Date minDate;
    private double maxWbgt;
    private double minWbgt;
    
    public HumitureRange() {
        // The min bounds start high and the max bounds start low, so the first sample between them
        // replaces both. For example, checkWbgt(25.0) on a new range gives a min of 25.0 and a max
        // of 25.0.
        this.minWbgt = 1.0E+4d;
        this.maxWbgt = -1.0E+3d;
        this.minTime = 9999999999l;
        this.maxTime = 1382248511l;
        this.maxDate = new Date(this.maxTime);
        this.minDate = new Date(this.minTime);

        // The calendar and formatter are static, created once under the class lock and shared by
        // all instances.
        synchronized (HumitureRange.class) {
            if (c == null) {
                c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            }

            if (mSimpleDateFormat == null) {
                mSimpleDateFormat = new SimpleDateFormat("HH:mm yyyy-MM-dd");
            }

        }
    }

    public static long checkMaxTime(long now, long max) {
        return now > max ? now : max;
    }

    public static double checkMaxWbgt(double now, double max) {
        // Double.MAX_VALUE, which HumitureData uses to mark no WBGT, never changes the bound; the
        // same holds in checkMinWbgt.
        return now != Double.MAX_VALUE && now > max ? now : max;
    }

    public static long checkMinTime(long now, long min) {
        return now < min ? now : min;
    }

    public static double checkMinWbgt(double now, double min) {
        return now != Double.MAX_VALUE && now < min ? now : min;
    }

    public void checkTime(long ts) {
        this.minTime = Math.min(ts, this.minTime);
        this.maxTime = Math.max(ts, this.maxTime);
    }

    public void checkWbgt(double wbgt) {
        this.minWbgt = checkMinWbgt(wbgt, this.minWbgt);
        this.maxWbgt = checkMaxWbgt(wbgt, this.maxWbgt);
    }

    public String getMaxDateString() {
        return mSimpleDateFormat.format(this.maxDate);
    }

    public String getMinDateString() {
        return mSimpleDateFormat.format(this.minDate);
    }

    public void updateTime() {
        // The bounds are epoch seconds and are multiplied by 1000 for the calendar's milliseconds.
        c.setTimeInMillis(this.maxTime * 1000);
        this.maxDate = c.getTime();
        c.setTimeInMillis(this.minTime * 1000);
        this.minDate = c.getTime();
    }
}
