/*
 * Holds one device as sent by the server; Serializable so lists of it can go into a Bundle, as
 * SensoresFragment does with its arguments.
 */
package com.lorvilio.dguard_android.model;

import java.io.Serializable;

/**
 * An automation device: a "Sensor" or an output, with its state "ON" or "OFF".
 */
public class Dispositivo implements Serializable {

    private String id;
    private String name;
    private String type;
    /**
     * Stays null until setState is called, as do the other fields.
     */
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
