/*
 * Carries one number for the block lists. The JSON constructor reads a server entry, while the
 * empty constructor and the setters fill it from a contact or call-log record. isSelected holds
 * whether a list row is selected.
 */
package com.zalmenix.messageback.addsetting.restrict;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blocked number from a RestrictList entry, or a contact or call-log entry that can be blocked.
 */
public class RestrictParam {
    int idx;
    String phone_num;
    String name;
    String date;
    int callType;
    boolean isSelected = false;

    public RestrictParam() {

    }

    /**
     * restrict_id and restrict_num are required, and a missing or mistyped value throws
     * JSONException. Name and date fall back to an empty string through optString.
     */
    public RestrictParam(JSONObject objBody) throws JSONException {
        idx = objBody.getInt("restrict_id");
        phone_num = objBody.getString("restrict_num");
        name = objBody.optString("restrict_name");
        date = objBody.optString("restrict_date");
    }

    public int getIdx() {
        return idx;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
