/*
 * Holds the status and headers of one MMS post; the package-private setters let the sender in this
 * package fill it, while outside callers can only read.
 */
package com.zalmenix.messageback.mms;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * What the MMS centre answered: the HTTP code and message, and the headers under upper-case names.
 */
public class CustomMMResponse {
    private int responseCode;
    private String responseMessage = "";
    private Hashtable<String, String> headers = new Hashtable<>();

    public int getResponseCode() {
        return responseCode;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public Enumeration getHeadersList() {
        return headers.keys();
    }

    public String getHeaderValue(String key) {
        return headers.get(key);
    }

    void addHeader(String key, String value) {
        // Names are upper-cased on the way in, so getHeaderValue must be asked with the upper-case
        // name, e.g. "CONTENT-TYPE"; a later header whose name differs only in case replaces the
        // earlier one.
        headers.put(key.toUpperCase(), value);
    }
}
