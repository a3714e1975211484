/*
 * Holds one outgoing message, which callers fill through setters before a send. Every string field
 * stays null until it is set, while the image list starts out empty.
 */
package com.zalmenix.messageback.mms;

import java.util.ArrayList;

/**
 * One message to send: to whom, from which number, its text and picture files, and the call it
 * answers (type, caller's name, the server's id for it).
 */
public class SendParam {
    private String callBackNo;
    private String type;
    private String phoneNo;
    private String message;
    private String callName;
    private String serverId;
    /**
     * Starts empty rather than null, so a message without pictures yields an empty list.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    public String getCallBackNo() {
        return callBackNo;
    }

    public void setCallBackNo(String callBackNo) {
        this.callBackNo = callBackNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up here; addImgList
     * appends paths in order and keeps duplicates.
     */
    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void addImgList(String path) {
        imgList.add(path);
    }
}
