/*
 * Records numbers of ringing and outgoing calls in two preference slots and, after a call ends,
 * reads its call-log entry and queues a follow-up message. Nothing happens unless a MID is stored.
 * RINGING and NEW_OUTGOING_CALL store the number in slot 01 if that slot is empty, otherwise in
 * slot 02, and RINGING and OFFHOOK also set the slot's type. On IDLE, getCallLog handles slot 01's
 * number, or slot 02's if 01 is empty. After a delay it reads the newest log row for that number,
 * picks the message type, and calls startSendServiceDB to write a history row and start
 * SendMMSServiceDB. Finally initPreference clears the slot.
 */
package com.zalmenix.messageback;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.zalmenix.messageback.database.MsgParam;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.DBUtil;
import com.zalmenix.messageback.utils.StringUtil;

public class CallCatcherBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = CallCatcherBroadcastReceiver.class.getSimpleName();

    public static final int PhoneCatcherON = 1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        // Without a stored MID, every broadcast is ignored and no slot is read or written.
        if (!StringUtil.isEmpty(PrefsUtil.getMID(context))){
            if (null != action) {
                QLog.d(TAG, "onReceive", "action : " + action);
            }
            if (action.equals("android.intent.action.PHONE_STATE")) {

                String state = bundle.getString(TelephonyManager.EXTRA_STATE);
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    String phoneNum = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                    QLog.d(TAG, "onReceive", "state : " + TelephonyManager.EXTRA_STATE_IDLE);
                    QLog.d(TAG, "onReceive", (phoneNum == null) ? "null" : phoneNum);

                    // An IDLE broadcast is handled only if it carries an incoming number. Slot 01
                    // takes priority, so one IDLE handles one slot and slot 02 waits for a later
                    // IDLE.
                    if (null != phoneNum) {
                        if (!StringUtil.isEmpty(PrefsUtil.getCatchPhone01(context))){
                            QLog.d(TAG, "onReceive", "getCatchPhone01");
                            getCallLog(context, PrefsUtil.getCatchPhone01(context));
                        }
                        else if (!StringUtil.isEmpty(PrefsUtil.getCatchPhone02(context))){
                            QLog.d(TAG, "onReceive", "getCatchPhone02");
                            getCallLog(context, PrefsUtil.getCatchPhone02(context));
                        }
                    }
                }
                else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    QLog.d(TAG, "onReceive", "state : " + TelephonyManager.EXTRA_STATE_RINGING);
                    QLog.d(TAG, "onReceive", bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));

                    // The number is normalised by StringUtil.checkPhoneNum, and an empty result
                    // leaves both slots untouched.
                    String phoneNumber = StringUtil.checkPhoneNum(bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
                    if (!StringUtil.isEmpty(phoneNumber)) {
                        // Slot 01 is filled first. When 01 is taken, slot 02 is overwritten, so a
                        // third number replaces the second. Type "2" marks a call that rang, which
                        // OFFHOOK later reads.
                        if (StringUtil.isEmpty(PrefsUtil.getCatchPhone01(context))) {
                            PrefsUtil.setCatchPhone01Type(context, "2");
                            PrefsUtil.setCatchPhone01(context, phoneNumber);
                        }
                        else{
                            PrefsUtil.setCatchPhone02Type(context, "2");
                            PrefsUtil.setCatchPhone02(context, phoneNumber);
                        }
                    }
                }
                else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    QLog.d(TAG, "onReceive", "state : " + TelephonyManager.EXTRA_STATE_OFFHOOK);
                    QLog.d(TAG, "onReceive", bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));

                    String phoneNumber = StringUtil.checkPhoneNum(bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
                    if (!StringUtil.isEmpty(phoneNumber)) {
                        // Answering a call that rang sets the matching slot's type to "0"
                        // (received); any other off-hook sets "1" (dialed). Any number that is
                        // not in slot 01 is treated as slot 02.
                        if (phoneNumber.equals(PrefsUtil.getCatchPhone01(context))) {
                            PrefsUtil.setCatchPhone01Type(context, "2".equals(PrefsUtil.getCatchPhone01Type(context)) ? "0" : "1");
                        }
                        else{
                            PrefsUtil.setCatchPhone02Type(context, "2".equals(PrefsUtil.getCatchPhone02Type(context)) ? "0" : "1");
                        }
                    }
                }
            }
            else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                QLog.d(TAG, "onReceive", "state : " + Intent.ACTION_NEW_OUTGOING_CALL);
                QLog.d(TAG, "onReceive", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));

                // An outgoing call fills a slot the same way but sets no type. A slot cleared by
                // initPreference has type "", so OFFHOOK then sets "1" for it.
                String phoneNumber = StringUtil.checkPhoneNum(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
                if (!StringUtil.isEmpty(phoneNumber)) {
                    if (StringUtil.isEmpty(PrefsUtil.getCatchPhone01(context))) {
                        PrefsUtil.setCatchPhone01(context, phoneNumber);
                    }
                    else{
                        PrefsUtil.setCatchPhone02(context, phoneNumber);
                    }
                }
            }
        }
    }

    /**
     * Debounces with the stored last-send time: a second IDLE within 500 ms of the previous one is
     * dropped. For example, with broadcasts 200 ms apart only the first posts a lookup. The
     * timestamp is saved before the delayed lookup is posted.
     */
    private void getCallLog(final Context context, final String phone){
        QLog.d(TAG, "getCallLog", "phone : " + phone);
        if (500 < System.currentTimeMillis() - PrefsUtil.getMsgLastSend(context)){
            PrefsUtil.setMsgLastSend(context, System.currentTimeMillis());
            // A Handler created here posts to the current thread's looper. onReceive runs on the
            // main thread, so the runnable runs there 1500 ms later.
            new Handler().postDelayed( new Runnable() {
                public void run() {
                    // The "LIMIT 1" added to the sort order limits the result to the newest log
                    // row for this exact number.
                    String[] projection = {"number", "type", "date", "duration", "name"};
                    String selection = "number=?";
                    String[] selectionArg = {phone};
                    String sortOrder = "date DESC LIMIT 1";

                    // These defaults stay in place when the cursor has no rows. callName starts as
                    // a fixed label for numbers that have no contact name.
                    String msgType = "0";
                    String sendTo = "";
                    String callName = "\uc8fc\uc18c\ub85d \ubaa9\ub85d \uc678 \uc804\ud654\ubc88\ud638";

                    // Set to true when the call qualifies for a message. It is reset to false when
                    // a row fails the duration or time check.
                    boolean notSentDB = false;

                    // With READ_CALL_LOG granted, the log row decides the type. Without it, the
                    // type comes from the slot data that the broadcasts stored.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArg, sortOrder);

                            int rowAddress = cursor.getColumnIndex("number");
                            int rowType = cursor.getColumnIndex("type");
                            int rowDate = cursor.getColumnIndex("date");
                            int rowDuration = cursor.getColumnIndex("duration");
                            int rowName = cursor.getColumnIndex("name");

                            long currentTime = 0;
                            long startCallTime = 0;
                            int duaration = 0;
                            String strType = "";
                            String strDate = "";
                            String strDuration = "";

                            long allowTime = (1000 * 60 * 5); //5분

                            // LIMIT 1 gives at most one row, so the values from that row decide
                            // the outcome.
                            while (cursor.moveToNext()) {
                                sendTo = cursor.getString(rowAddress);

                                strType = cursor.getString(rowType);
                                strDate = cursor.getString(rowDate);
                                startCallTime = Long.parseLong(strDate);
                                strDuration = cursor.getString(rowDuration);
                                callName = cursor.getString(rowName);
                                callName = (callName == null) ? "\uc8fc\uc18c\ub85d \ubaa9\ub85d \uc678 \uc804\ud654\ubc88\ud638" : callName;

                                // Missed calls are always sent, whatever their duration, with type
                                // "2".
                                if (strType.equals(String.valueOf(3)) || strType.equals(String.valueOf(6503))) { // 3, 6503 : 부재중 전화
                                    msgType = "2";      // 부재중
                                    notSentDB = true;

                                    QLog.d(TAG, "getCallLog", "MissedType~~!!!!!");
                                }
                                else{
                                    // Duration is in seconds, and answered calls shorter than 10 s
                                    // are never sent.
                                    duaration = Integer.parseInt(strDuration);
                                    if (10 <= duaration){
                                        // Example: a 30 s call started at T and checked at T+270
                                        // 000 ms gives T+270 000−30 000−300 000 = T−60 000 < T, so
                                        // it is sent. Checked at T+360 000 ms it gives T+30 000,
                                        // which is not < T, so it is skipped.
                                        currentTime = System.currentTimeMillis();
                                        // 통화 종료 후 허용 시간 이내인 통화만 전송
                                        if (currentTime - (duaration * 1000) - allowTime < startCallTime){
                                            notSentDB = true;

                                            // Log types 1 and 6501 become "0", and any other
                                            // answered type becomes "1".
                                            if (strType.equals(String.valueOf(1)) || strType.equals(String.valueOf(6501))){ // 1, 6501 : 수신 전화
                                                msgType = "0";      // 수신
                                            }
                                            else{
                                                msgType = "1";     // 발신
                                            }
                                        }
                                        else{
                                            notSentDB = false;
                                        }
                                    }
                                    else{
                                        notSentDB = false;
                                    }
                                }
                            }

                            // After queuing, the slot holding the logged number is cleared. When
                            // nothing is sent, the slot holding the looked-up number is cleared
                            // instead, so each path frees a slot.
                            if (notSentDB){
                                startSendServiceDB(context, msgType, sendTo, callName);
                                initPreference(context, sendTo);
                            }
                            else{
                                initPreference(context, phone);
                            }

                            cursor.close();
                        }
                        catch (Exception e){
                            e.printStackTrace();

                            initPreference(context, phone);
                        }
                    }
                    else{
                        // The fallback sends only for numbers that pass checkCelluraNumber. The
                        // type comes from slot 01 if the number matches it, otherwise from slot
                        // 02, and the name is a fixed label.
                        if (StringUtil.checkCelluraNumber(phone)){
                            msgType = (phone.equals(PrefsUtil.getCatchPhone01(context))) ? PrefsUtil.getCatchPhone01Type(context) : PrefsUtil.getCatchPhone02Type(context);
                            callName = "\uc54c\uc218\uc5c6\ub294 \ubc88\ud638";

                            startSendServiceDB(context, msgType, phone, callName);
                        }

                        initPreference(context, phone);
                    }
                }
            }, (1000 * 3) / 2 ); // 1500 millisecond
        }
    }

    /**
     * Numbers that fail checkCelluraNumber are dropped. Hyphens are removed before storing, so
     * "010-1234-5678" becomes "01012345678". SendMMSServiceDB is started only if the history row
     * with ID "-1" and SERVICE_START was inserted.
     */
    public void startSendServiceDB(Context context, String msgType, String sendTo, String callName){
        QLog.d(TAG, "CallCatcherBroadcastReceiver", "startSendServiceDB~~!!!!!");

        if (StringUtil.checkCelluraNumber(sendTo)){

            sendTo = sendTo.replaceAll("-","");

            QLog.d(TAG, "CallCatcherBroadcastReceiver", "msgType : " + msgType + " ,sendTo : " + sendTo + ", name : " + callName);

            boolean inputOk = DBUtil.inputSendHistory(context, "-1", msgType, sendTo, callName, MsgParam.SERVICE_START, false);
            if (inputOk){
                Intent intent_mms = new Intent(context, SendMMSServiceDB.class);
                context.startService(intent_mms);
            }
        }
    }

    /**
     * Hands the send straight to AbsoluteSendMMSService through intent extras, with no history row. ID
     * "-1" and Absolute false are fixed values.
     */
    public void startSendService(Context context, String msgType, String sendTo, String callName){
        QLog.d(TAG, "CallCatcherBroadcastReceiver", "startSendService~~!!!!!");

        if (StringUtil.checkCelluraNumber(sendTo)){
            Intent intent_mms = new Intent(context, AbsoluteSendMMSService.class);
            intent_mms.putExtra("ID", "-1");
            intent_mms.putExtra("From", TAG);
            intent_mms.putExtra("MsgType", msgType);
            intent_mms.putExtra("CallName", callName);
            intent_mms.putExtra("Absolute", false);

            // Hyphens are stripped after the other extras are set and before SendTo is added, so
            // only the stored number is changed.
            sendTo = sendTo.replaceAll("-","");
            intent_mms.putExtra("SendTo", sendTo);
            context.startService(intent_mms);
        }
    }

    /**
     * Clears every slot whose number equals sendTo, both slots if both match, setting the number
     * and the type to "". A number that matches neither slot leaves both unchanged.
     */
    public void initPreference(Context context, String sendTo){
        if (sendTo.equals(PrefsUtil.getCatchPhone01(context))){
            PrefsUtil.setCatchPhone01(context, "");
            PrefsUtil.setCatchPhone01Type(context, "");
        }
        if (sendTo.equals(PrefsUtil.getCatchPhone02(context))){
            PrefsUtil.setCatchPhone02(context, "");
            PrefsUtil.setCatchPhone02Type(context, "");
        }
    }
}
