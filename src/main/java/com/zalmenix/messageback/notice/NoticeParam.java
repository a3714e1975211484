/*
 * Reads one notice's fields out of a JSON object at construction and exposes them read-only.
 */
package com.zalmenix.messageback.notice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice as parsed from a NoticeList entry.
 */
public class NoticeParam {
    int NID;
    String thumbUrl = "";
    String title = "";
    String content = "";
    String date = "";

    public NoticeParam(JSONObject objBody) throws JSONException {
        // NID is required, so a missing or non-numeric NID throws JSONException; the text fields
        // use optString and become empty when absent.
        NID = objBody.getInt("NID");
        title = objBody.optString("n_title");
        content = objBody.optString("n_content");
        date = objBody.optString("n_regdate");
        thumbUrl = objBody.optString("n_thumb");
    }

    public int getNID() {
        return NID;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
