/*
 * Holds the fields of an LED request, set one by one through setters. toString builds the JSON
 * text by hand from all five of them.
 */
package com.obvilix.robot.sdk.entities;

/**
 * An LED light request; its toString() is the JSON text sent to the service.
 */
public class LedBean {
    private boolean onOff;
    private String from;
    private int color;
    private int frequency;
    private int priority;

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        // Fields that were never set come out as false or 0. For example, onOff true, from "app"
        // and color 2 give {"onOff":true,"from":"app","color":2,"frequency":0,"priority":0}.
        return "{\"onOff\":" + onOff + ",\"from\":\"" + from + "\",\"color\":" + color
                + ",\"frequency\":" + frequency + ",\"priority\":" + priority + "}";
    }
}
