/*
 * One timestamped temperature and humidity reading with a derived WBGT value. Callers set
 * temperature and humidity and then call updateWBGT, and they set the time from epoch seconds
 * through updateTime. compareTo orders readings newest first.
 */
package com.zaldefen.ulife.data;

import com.zaldefen.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HumitureData implements Comparable {
    private static Calendar c;
    public float humidity;
    public Date recordTime;
    public float temperature;
    public double wbgt;

    public HumitureData() {
        this.wbgt = Double.MAX_VALUE;
        this.temperature = 0.0f;
        this.humidity = 0.0f;
        // The shared calendar is created once under the class lock, so concurrent constructors
        // make only one.
        synchronized (HumitureData.class) {
            if (c == null) {
                c = Calendar.getInstance();
            }
        }
    }

    // WBGT estimate from temperature (x) and humidity (y)
    public static double getWbgt(double x, double y) {
        return (Math.pow(Math.E, (5.071 * x) / (364.1 + x)) * (10.19 * y) * 1.798) + (1.672 + (0.7401 * x)) + (Math.pow(x - 7.196, 2.0) * -0.000666) + (Math.pow(y - -1.297, 2.0) * -3.892);
    }

    public int compareTo(HumitureData other) {
        // A newer time gives -1, so a reading at 2000 ms sorts before one at 1000 ms. A null
        // reading or a null time compares equal to anything.
        return (other == null || other.recordTime == null || this.recordTime == null || this.recordTime.getTime() == other.recordTime.getTime()) ? 0 : this.recordTime.getTime() > other.recordTime.getTime() ? -1 : 1;
    }

    public int compareTo(Object o) {
        return compareTo((HumitureData) o);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.recordTime != null) {
            sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(this.recordTime));
        }
        sb.append(", temperature=").append(this.temperature).append(", humidity").append(this.humidity).append(", wbgt=").append(this.wbgt);
        return sb.toString();
    }

    public void updateTime(long ts) {
        // ts is in epoch seconds and is scaled to milliseconds before conversion.
        this.recordTime = TimeUtil.getLocalTime(new Date(1000 * ts));
    }

    public void updateWBGT() {
        // A zero temperature or humidity counts as missing and sets the Double.MAX_VALUE marker,
        // which HumitureRange's WBGT checks skip.
        if (this.temperature == 0.0d || this.humidity == 0.0f) {
            this.wbgt = Double.MAX_VALUE;
        } else {
            this.wbgt = getWbgt(this.temperature, this.humidity);
        }
        getWbgt(this.temperature, this.humidity);
    }
}
