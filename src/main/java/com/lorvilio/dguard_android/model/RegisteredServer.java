package com.lorvilio.dguard_android.model;

/**
 * A unit of the registered-servers API: its name and the address of its server.
 */
public class RegisteredServer {

    private String name;
    private String dguardUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDguardUrl() {
        return dguardUrl;
    }

    public void setDguardUrl(String dguardUrl) {
        this.dguardUrl = dguardUrl;
    }
}
