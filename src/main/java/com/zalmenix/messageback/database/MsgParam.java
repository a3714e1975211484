/*
 * Holds one message-table row in memory and turns query cursors into such objects. Callers fill an
 * object with setters before DataBaseHelper writes it, and DataBaseHelper reads rows back through
 * setData, which returns every row as a list, or through setOneData, which returns a single
 * object. The state constants are plain strings that getMsgListForSendBefore compares with
 * msg_state using =, so stored text must match them exactly, case included.
 */
package com.zalmenix.messageback.database;

import android.database.Cursor;

import java.util.ArrayList;

public class MsgParam {

    // 메일백 상태 값 (msg_state)
    public static String SERVICE_START = "SERVICE_START";
    public static String LIST_CHECK = "LIST_CHECK";
    public static String NORMAL_START = "NORMAL_START";
    public static String NORMAL_SENDED = "NORMAL_SENDED";
    public static String ABSOLUTE_START = "ABSOLUTE_START";
    public static String ABSOLUTE_SENDED = "ABSOLUTE_SENDED";
    public static String POP_START = "POP_START";
    public static String POP_SEND_SERVICE = "POP_SEND_SERVICE";
    public static String POP_SENDED = "POP_SENDED";
    public static String SEND_COMPLETED = "SEND_COMPLETED";
    public static String SEND_FAIL = "SEND_FAIL";

    /**
     * id holds the row's _id once the row has been read from the database and stays 0 on a newly
     * constructed object; the update and delete methods in DataBaseHelper select rows by this
     * value.
     */
    int id;
    String msgType;
    String callName; // 받은사람이름
    boolean isAbsolute = false; // DB에는 1 / 0 으로 저장
    String insertTime; // sql data 저장 등록 시간
    String to_number; // 수신번호
    String sendTime; // 메일백 보낸 시간
    /**
     * completed goes into an INT column unchanged; nothing here limits its range.
     */
    int completed;
    String serverID;
    String msg_state; // 메일백 상태 저장
    /**
     * Both MMS fields start as the string "0", so a row written without setting them stores "0"
     * rather than NULL.
     */
    String mmsMessage = "0";
    String mmsImgList = "0";




    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    /**
     * Returns the number exactly as it was set or stored, dashes included; only DataBaseHelper
     * strips dashes when it matches by number.
     */
    public String getTo_number() {
        return to_number;
    }
    public void setTo_number(String to_number) {
        this.to_number = to_number;
    }
    public String getSendTime() {
        return sendTime;
    }
    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
    public int getCompleted() {
        return completed;
    }
    public void setCompleted(int completed) {
        this.completed = completed;
    }
    public String getServerID() {
        return serverID;
    }
    public void setServerID(String serverID) {
        this.serverID = serverID;
    }
    public String getMsgType() {
        return msgType;
    }
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
    public String getCallName() {
        return callName;
    }
    public void setCallName(String callName) {
        this.callName = callName;
    }
    public boolean isAbsolute() {
        return isAbsolute;
    }
    public void setAbsolute(boolean absolute) {
        isAbsolute = absolute;
    }
    public String getInsertTime() {return insertTime;}
    public void setInsertTime(String insertTime) {this.insertTime = insertTime;}
    public String getMsg_state() {
        return msg_state;
    }
    public void setMsg_state(String msg_state) {
        this.msg_state = msg_state;
    }
    public String getMmsMessage() {
        return mmsMessage;
    }
    public void setMmsMessage(String mmsMessage) {
        this.mmsMessage = mmsMessage;
    }
    public String getMmsImgList() {
        return mmsImgList;
    }
    public void setMmsImgList(String mmsImgList) {
        this.mmsImgList = mmsImgList;
    }

    // 커서의 마지막 행을 반환, 없으면 null
    static public MsgParam setOneData(Cursor cur) {
        MsgParam resultData = null;

        // Unlike setData, this method accepts a null cursor and returns null for it.
        if (cur == null) {
            resultData = null;
        } else {
            // Each index is looked up once before the loop; a column missing from the cursor's
            // projection yields -1 here.
            final int columnIndex_id = cur.getColumnIndex(DataBase.MsgData._ID);
            final int columnIndex_to_number = cur.getColumnIndex(DataBase.MsgData.TO_NUMBER);
            final int columnIndex_sendTime = cur.getColumnIndex(DataBase.MsgData.SEND_TIME);
            final int columnIndex_completed = cur.getColumnIndex(DataBase.MsgData.COMPLETED);
            final int columnIndex_serverID = cur.getColumnIndex(DataBase.MsgData.SERVER_ID);
            final int columnIndex_MsgType = cur.getColumnIndex(DataBase.MsgData.MSG_TYPE);
            final int columnIndex_callName = cur.getColumnIndex(DataBase.MsgData.CALL_NAME);
            final int columnIndex_isAbsolute = cur.getColumnIndex(DataBase.MsgData.ABSOLUTE);
            final int columnIndex_isertTime = cur.getColumnIndex(DataBase.MsgData.INSERT_TIME);
            final int columnIndex_isertState = cur.getColumnIndex(DataBase.MsgData.MSG_STATE);
            final int columnIndex_MmsMessage = cur.getColumnIndex(DataBase.MsgData.MMS_MESSAGE);
            final int columnIndex_MmsImgList = cur.getColumnIndex(DataBase.MsgData.MMS_IMG_LIST);

            // Each pass builds a fresh object and drops the previous one, so every row is read
            // even though only one survives. With three matching rows, the third is returned.
            while (cur.moveToNext()) {
                resultData = new MsgParam();
                resultData.setId(cur.getInt(columnIndex_id));
                resultData.setTo_number(cur.getString(columnIndex_to_number));
                resultData.setSendTime(cur.getString(columnIndex_sendTime));
                resultData.setCompleted(cur.getInt(columnIndex_completed));
                resultData.setServerID(cur.getString(columnIndex_serverID));
                resultData.setMsgType(cur.getString(columnIndex_MsgType));
                resultData.setCallName(cur.getString(columnIndex_callName));
                // Only a stored 1 means true; 0 or any other number gives false.
                resultData.setAbsolute(1 == cur.getInt(columnIndex_isAbsolute) ? true : false);
                resultData.setInsertTime(cur.getString(columnIndex_isertTime));
                resultData.setMsg_state(cur.getString(columnIndex_isertState));
                resultData.setMmsMessage(cur.getString(columnIndex_MmsMessage));
                resultData.setMmsImgList(cur.getString(columnIndex_MmsImgList));
            }
        }
        return resultData;
    }

    /**
     * Converts each remaining cursor row, in cursor order, into a new MsgParam. cur must be
     * non-null, because getColumnIndex is called on it before anything else. The list is created
     * before the loop, so a cursor with no rows returns an empty list, never null.
     */
    static public ArrayList<MsgParam> setData(Cursor cur) {

        ArrayList<MsgParam> resultData = null;
        final int columnIndex_id = cur.getColumnIndex(DataBase.MsgData._ID);
        final int columnIndex_to_number = cur.getColumnIndex(DataBase.MsgData.TO_NUMBER);
        final int columnIndex_sendTime = cur.getColumnIndex(DataBase.MsgData.SEND_TIME);
        final int columnIndex_completed = cur.getColumnIndex(DataBase.MsgData.COMPLETED);
        final int columnIndex_serverID = cur.getColumnIndex(DataBase.MsgData.SERVER_ID);
        final int columnIndex_MsgType = cur.getColumnIndex(DataBase.MsgData.MSG_TYPE);
        final int columnIndex_callName = cur.getColumnIndex(DataBase.MsgData.CALL_NAME);
        final int columnIndex_isAbsolute = cur.getColumnIndex(DataBase.MsgData.ABSOLUTE);
        final int columnIndex_isertTime = cur.getColumnIndex(DataBase.MsgData.INSERT_TIME);
        final int columnIndex_isertState = cur.getColumnIndex(DataBase.MsgData.MSG_STATE);
        final int columnIndex_MmsMessage = cur.getColumnIndex(DataBase.MsgData.MMS_MESSAGE);
        final int columnIndex_MmsImgList = cur.getColumnIndex(DataBase.MsgData.MMS_IMG_LIST);

        resultData = new ArrayList<MsgParam>();
        // moveToNext starts from the cursor's current position, so a fresh query cursor is read
        // from its first row, while a cursor that has already been advanced would skip the rows it
        // passed.
        while (cur.moveToNext()) {
            MsgParam data = new MsgParam();
            data.setId(cur.getInt(columnIndex_id));
            data.setTo_number(cur.getString(columnIndex_to_number));
            data.setSendTime(cur.getString(columnIndex_sendTime));
            data.setCompleted(cur.getInt(columnIndex_completed));
            data.setServerID(cur.getString(columnIndex_serverID));
            data.setMsgType(cur.getString(columnIndex_MsgType));
            data.setCallName(cur.getString(columnIndex_callName));
            data.setAbsolute(1 == cur.getInt(columnIndex_isAbsolute) ? true : false);
            data.setInsertTime(cur.getString(columnIndex_isertTime));
            data.setMsg_state(cur.getString(columnIndex_isertState));
            data.setMmsMessage(cur.getString(columnIndex_MmsMessage));
            data.setMmsImgList(cur.getString(columnIndex_MmsImgList));

            resultData.add(data);
        }

        return resultData;
    }
}
