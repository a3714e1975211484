/*
 * Works through waiting rows as a chain. onStartCommand calls startNext, which claims one row and
 * sends the MsgBackSetInfo request; onSuccess or onFail then settles that row and calls startNext
 * again, until no row is left. isSending stops a second start from opening a parallel chain while
 * a request is out. mMsgParam is the row the pending response belongs to. The database helper and
 * connection are opened on the first start and kept until onDestroy.
 */
package com.zalmenix.messageback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;

import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.DBUtil;
import com.zalmenix.messageback.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Takes the SERVICE_START rows one at a time, asks the server what to send for the row's type and
 * stores the text and the comma-joined picture URLs in the row. With isAuto 1 the row goes to
 * OnlySendMMSService at once; with isAuto 0 PopupActivity asks the user first. An empty message
 * ends the row with nothing sent. It stops itself once no row waits.
 */
public class SendMMSServiceDB extends Service implements NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {
    private String TAG = SendMMSServiceDB.class.getSimpleName();
    private Context mContext;
    private DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    /** The service lock: true while a row is being worked on. */
    private boolean isSending = false;
    /**
     * The row the current request is for. onSuccess and onFail write their result to it, so it
     * must not change until they run.
     */
    private MsgParam mMsgParam;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        // Opened once, reused by every later start, and closed in onDestroy.
        if (dbHelper == null) {
            dbHelper = new DataBaseHelper(mContext);
            db = dbHelper.getWritableDatabase();
        }
        // Work begins only with a non-empty MID, a non-null intent and no row in progress.
        // Otherwise this start changes nothing.
        if (!StringUtil.isEmpty(PrefsUtil.getMID(mContext)) && intent != null && !isSending) {
            startNext();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        if (db != null) {
            db.close();
            db = null;
        }
        isSending = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void startNext() {
        // Rows are read again on each step, so rows added during a request are picked up later.
        ArrayList<MsgParam> waiting = dbHelper.getMsgListForSendBefore(db, MsgParam.SERVICE_START);
        if (waiting.size() > 0) {
            isSending = true;
            // Only one row is taken; the others wait for the next startNext.
            mMsgParam = waiting.get(0);
            // Leaves SERVICE_START, so a later start does not take the same row again.
            DBUtil.changeMsgState(mContext, mMsgParam, MsgParam.LIST_CHECK);
            requestMsgBackSetInfo();
        } else {
            isSending = false;
            // With nothing waiting, the lock is released and the service stops. A later start
            // creates it again.
            stopSelf();
        }
    }

    private void requestMsgBackSetInfo() {
        new NetworkCommand(mContext, "MsgBackSetInfo", false) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                // The body names the action, the ids from PrefsUtil and the row's message type.
                // The raw reply goes into data under "response", where onSuccess reads it.
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                param.put("Type", mMsgParam.getMsgType());
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * Joins the Img of each MMSImage entry with commas: entries a.jpg and b.jpg give
     * "a.jpg,b.jpg", and an empty array gives an empty string. A missing MMSImage or MMSMessage
     * throws JSONException, which onSuccess turns into a failure.
     */
    private void responseMsgBackSetInfo(JSONObject objBody) throws JSONException {
        StringBuilder images = new StringBuilder();
        JSONArray array = objBody.getJSONArray("MMSImage");
        for (int i = 0; i < array.length(); i++) {
            images.append(i == 0 ? "" : ",").append(array.getJSONObject(i).getString("Img"));
        }
        mMsgParam.setMmsMessage(objBody.getString("MMSMessage"));
        mMsgParam.setMmsImgList(images.toString());
        if (StringUtil.isEmpty(mMsgParam.getMmsMessage())) {
            QLog.d(TAG, "responseMsgBackSetInfo", "MMSMessage : Empty, nothing is sent");
            // The row ends as SEND_FAIL, and neither a popup nor the send service is started.
            mMsgParam.setMsg_state(MsgParam.SEND_FAIL);
            DBUtil.changeMsgParam(mContext, mMsgParam);
        } else if (1 == objBody.optInt("isAuto")) {
            mMsgParam.setMsg_state(MsgParam.POP_SEND_SERVICE);
            // The row is saved in its new state before the send service is started.
            DBUtil.changeMsgParam(mContext, mMsgParam);
            startService(new Intent(mContext, OnlySendMMSService.class));
        } else {
            mMsgParam.setMsg_state(MsgParam.POP_START);
            DBUtil.changeMsgParam(mContext, mMsgParam);
            Intent popup = new Intent(mContext, PopupActivity.class);
            popup.putExtra("SendTo", mMsgParam.getTo_number());
            popup.putExtra("MsgType", mMsgParam.getMsgType());
            // Needed because the activity is started from a service, which has no task of its own.
            popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(popup);
        }
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        try {
            JSONObject objBody = new JSONObject(data.getString("response", ""));
            // Any ResultCode other than RESULT_OK goes to onFail with the server's code and
            // message.
            if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                responseMsgBackSetInfo(objBody);
            } else {
                onFail(ActionType, command, objBody.getInt("ResultCode"), objBody.optString("ResultMessage"));
                // Returns because onFail already calls startNext; falling through would start a
                // second request.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            return;
        }
        // Reached only after a successful response has been stored. Moves on to the next row.
        startNext();
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        QLog.e(TAG, "onFail(" + ActionType + ")", errorCode + " : " + errorMessage);
        // The row is marked SEND_FAIL and the chain moves on, so one failing row never holds up
        // the rest.
        DBUtil.changeMsgState(mContext, mMsgParam, MsgParam.SEND_FAIL);
        startNext();
    }
}
