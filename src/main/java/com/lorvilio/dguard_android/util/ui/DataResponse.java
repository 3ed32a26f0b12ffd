/*
 * Carries the content type, the text body and the Last-Modified header of one HTTP response, and
 * turns the Last-Modified value into display strings. The header is parsed with an RFC 1123 style
 * pattern and formatted again either as a time of day or as day/month/year plus time.
 */
package com.lorvilio.dguard_android.util.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataResponse {

    private String contentType;
    private String bodyString;
    private String lastModified;

    /**
     * Locale.US lets English day and month names in the header parse on a device set to any
     * language.
     */
    private SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    /**
     * This formatter and formatPTBR use the default time zone, so the header's offset is converted
     * to device local time in both outputs.
     */
    private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat formatPTBR = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

    /**
     * The constructor is package-private, so only classes in this package, such as
     * LoggingInterceptor, create instances.
     */
    DataResponse() {
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Returns "" when Last-Modified is missing or cannot be parsed.
     */
    public String getHour(){
        String hours = "";
        try{
            if (this.getLastModified() != null)
                hours = formatHour.format(format.parse(this.getLastModified()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hours;
    }

    /**
     * This works like getHour but gives day/month/year and time. It also returns "" when the
     * header is missing or fails to parse.
     */
    public String getDayAndHour(){
        String dayAndHour = "";
        try{
            if (this.getLastModified() != null)
                dayAndHour = formatPTBR.format(format.parse(this.getLastModified()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayAndHour;
    }

    /**
     * Requires an exact match, including charset and letter case. A missing contentType is not
     * text.
     */
    public boolean isText(){
        return "text/plain; charset=ISO-8859-1".equals(this.contentType);
    }

}
