/*
 * A plain holder for one battery reading: seven private fields, each with one getter and one
 * setter, with no logic, checks or conversion.
 */
package com.xw.callshow.draroza.ui.phonecool;

/** One battery reading, as PlayBatteryViewModel builds it from a battery broadcast. */
public class PlayBatteryChangeEvent {
    /**
     * Until their setters run, the text fields read as null and the number fields as 0. percent
     * and batteryPercent are separate fields, and no setter keeps them in step.
     */
    private String batteryVoltage;
    private String technology;
    private String batteryTem;
    private int status;
    private int percent;
    private String batteryPercent;
    private int batteryHealth;

    public String getBatteryVoltage() { return batteryVoltage; }
    public void setBatteryVoltage(String batteryVoltage) { this.batteryVoltage = batteryVoltage; }
    public String getTechnology() { return technology; }
    public void setTechnology(String technology) { this.technology = technology; }
    public String getBatteryTem() { return batteryTem; }
    public void setBatteryTem(String batteryTem) { this.batteryTem = batteryTem; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getPercent() { return percent; }
    public void setPercent(int percent) { this.percent = percent; }
    public String getBatteryPercent() { return batteryPercent; }
    public void setBatteryPercent(String batteryPercent) { this.batteryPercent = batteryPercent; }
    public int getBatteryHealth() { return batteryHealth; }
    public void setBatteryHealth(int batteryHealth) { this.batteryHealth = batteryHealth; }
}
