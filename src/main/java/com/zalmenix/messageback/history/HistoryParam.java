/*
 * Holds one history row decoded from a JSON object, with a getter and setter for each field.
 */
package com.zalmenix.messageback.history;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryParam{
    int send_id;
    String send_num;
    /**
     * HistoryItem uses send_type as an index from 0 to 3 and treats send_result 0 as failure and
     * any other value as success.
     */
    int send_type;
    int send_result;
    String send_name;
    String send_date;

    public HistoryParam(){

    }

    /**
     * Each key is read only when present, so an absent key leaves 0 for numbers or null for
     * strings; a value that getInt cannot convert to a number throws JSONException to the caller.
     */
    public HistoryParam(JSONObject objBody) throws JSONException{
        if(objBody.has("send_id")){
            setSend_id(objBody.getInt("send_id"));
        }
        if(objBody.has("send_num")){
            setSend_num(objBody.getString("send_num"));
        }
        if(objBody.has("send_type")){
            setSend_type(objBody.getInt("send_type"));
        }
        if(objBody.has("send_result")){
            setSend_result(objBody.getInt("send_result"));
        }
        if(objBody.has("send_name")){
            setSend_name(objBody.getString("send_name"));
        }
        if(objBody.has("send_date")){
            setSend_date(objBody.getString("send_date"));
        }
    }

    public int getSend_id() {
        return send_id;
    }

    public void setSend_id(int send_id) {
        this.send_id = send_id;
    }

    public String getSend_num() {
        return send_num;
    }

    public void setSend_num(String send_num) {
        this.send_num = send_num;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public int getSend_result() {
        return send_result;
    }

    public void setSend_result(int send_result) {
        this.send_result = send_result;
    }

    public String getSend_name() {
        return send_name;
    }

    public void setSend_name(String send_name) {
        this.send_name = send_name;
    }

    public String getSend_date() {
        return send_date;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }
}
