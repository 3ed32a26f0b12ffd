package com.lorvilio.dguard_android.model;

/**
 * Company info of getcompanyinfo.cgi, filled by Gson: the logo file names for each screen shape.
 */
public class Empresa {

    private String logosmall;
    private String logomedium;
    private String logolarge;

    public String getLogosmall() {
        return logosmall;
    }

    public String getLogomedium() {
        return logomedium;
    }

    public String getLogolarge() {
        return logolarge;
    }
}
