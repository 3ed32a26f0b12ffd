package com.lorvilio.dguard_android.model;

/**
 * A custom action (event) of the server, triggered by its guid.
 */
public class Actions {

    private String name;
    private String guid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
