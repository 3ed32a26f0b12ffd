package com.lorvilio.dguard_android.model;

/**
 * A language of the settings spinner: its label and its locale code ("" for none).
 */
public class Language {

    private String name;
    private String code;

    public Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
