/*
 * Holds one message-setting entry read from a JSON object: an id, picture, contents text, on/off
 * flag and type. MainFragment builds one per MsgSetList element and treats ms_on_off 1 as on.
 */
package com.zalmenix.messageback.main;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMsgParam {
    int msid;
    String ms_pic;
    String ms_contents;
    int ms_on_off;

    int type;

    public MainMsgParam() {

    }

    /**
     * Copies only the keys that are present, leaving the others at 0 or null; getInt throws
     * JSONException when a present value cannot be read as a number.
     */
    public MainMsgParam(JSONObject objBody) throws JSONException{
        if (objBody.has("msid")){
            setMsid(objBody.getInt("msid"));
        }
        if (objBody.has("ms_pic")){
            setMs_pic(objBody.getString("ms_pic"));
        }
        if (objBody.has("ms_contents")){
            setMs_contents(objBody.getString("ms_contents"));
        }
        if (objBody.has("ms_on_off")){
            setMs_on_off(objBody.getInt("ms_on_off"));
        }
        if (objBody.has("type")){
            setType(objBody.getInt("type"));
        }
    }

    public int getMsid() {
        return msid;
    }

    public void setMsid(int msid) {
        this.msid = msid;
    }

    public String getMs_pic() {
        return ms_pic;
    }

    public void setMs_pic(String ms_pic) {
        this.ms_pic = ms_pic;
    }

    public String getMs_contents() {
        return ms_contents;
    }

    public void setMs_contents(String ms_contents) {
        this.ms_contents = ms_contents;
    }

    public int getMs_on_off() {
        return ms_on_off;
    }

    public void setMs_on_off(int ms_on_off) {
        this.ms_on_off = ms_on_off;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
