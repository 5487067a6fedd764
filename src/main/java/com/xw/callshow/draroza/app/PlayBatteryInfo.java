/*
 * Holds one process-wide battery reading, written by PlayMyApplication and read elsewhere through
 * getInstance.
 */
package com.xw.callshow.draroza.app;

/**
 * The latest battery reading, fed by PlayMyApplication's battery receiver: temperature in °C and
 * charge level 0-100. Both are 0 until the first broadcast.
 */
public class PlayBatteryInfo {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PlayBatteryInfo INSTANCE = new PlayBatteryInfo();
    private double temperature;
    private double percent;

    public static PlayBatteryInfo getInstance() {
        return INSTANCE;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
