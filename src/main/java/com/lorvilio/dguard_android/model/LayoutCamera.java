package com.lorvilio.dguard_android.model;

/**
 * A camera layout of the server, listed by layoutslist.cgi as id=name.
 */
public class LayoutCamera {

    private String id;
    private String name;

    public LayoutCamera(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
