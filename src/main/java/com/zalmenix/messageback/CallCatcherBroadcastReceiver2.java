/*
 * Turns phone-state and outgoing-call broadcasts into auto-reply sends for the calls they
 * describe. Ringing, dialing and offhook events save the number in one of two preference slots,
 * each with a type code: "2" means ringing, "0" an answered incoming call and "1" an outgoing
 * call. When the phone returns to idle, getCallLog waits 1500 ms and reads the newest call-log
 * entry for the stored number. If that entry qualifies, startSendServiceDB writes a message row
 * through inputSendHistory and starts SendMMSServiceDB. If it does not, the saved slot type is
 * used instead, but only for numbers that pass the cellular check. On every path initPreference
 * then clears the slot, so the next call starts from empty slots.
 */
package com.zalmenix.messageback;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

public class CallCatcherBroadcastReceiver2 extends BroadcastReceiver {

    /**
     * Used as the log tag, and also passed by startSendService as the "From" extra.
     */
    public final static String TAG = CallCatcherBroadcastReceiver2.class.getSimpleName();

    public final static int PhoneCatcherON = 1;


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        String action = intent.getAction();

        if(action != null) {
            QLog.d(TAG, "onReceive", "action : " + action);
        }

        // Each broadcast moves one step through the slot state kept in preferences, and the idle
        // state starts the call-log check.
        if(action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String state = extras.getString(TelephonyManager.EXTRA_STATE);

            // Slot 1 is handled first, and slot 2 only when slot 1 is empty, so each idle event
            // processes at most one number.
            if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                String phone = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                //현재 전화한 번호
                QLog.d(TAG, "onReceive", "state : " + TelephonyManager.EXTRA_STATE_IDLE);
                QLog.d(TAG, "onReceive", phone == null ? "null":phone);

                if(!StringUtil.isEmpty(PrefsUtil.getCatchPhone01(context))) {
                    QLog.d(TAG, "onReceive", "getCatchPhone01");
                    getCallLog(context, PrefsUtil.getCatchPhone01(context));
                } else if(!StringUtil.isEmpty(PrefsUtil.getCatchPhone02(context))) {
                    QLog.d(TAG, "onReceive", "getCatchPhone02");
                    getCallLog(context, PrefsUtil.getCatchPhone02(context));
                }

            } else if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                QLog.d(TAG, "onReceive", "state : " + TelephonyManager.EXTRA_STATE_RINGING);
                QLog.d(TAG, "onReceive", extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));

                // The normalized caller goes into slot 1 if that slot is empty; otherwise it
                // overwrites slot 2, whatever slot 2 held.
                String phone = StringUtil.checkPhoneNum(extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
                if(!StringUtil.isEmpty(phone)) {
                    if(StringUtil.isEmpty(PrefsUtil.getCatchPhone01(context))) {
                        PrefsUtil.setCatchPhone01Type(context, "2");    //수신 전화
                        PrefsUtil.setCatchPhone01(context, phone);
                    } else {
                        PrefsUtil.setCatchPhone02Type(context, "2");    //수신 전화
                        PrefsUtil.setCatchPhone02(context, phone);
                    }
                }

            } else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                QLog.d(TAG, "onReceive", "state : " + TelephonyManager.EXTRA_STATE_OFFHOOK);
                QLog.d(TAG, "onReceive", extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));

                String phone = StringUtil.checkPhoneNum(extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
                if(!StringUtil.isEmpty(phone)) {
                    // Any number that is not in slot 1 is treated as slot 2. For example, a
                    // ringing call saved as "2" in slot 1 becomes "0" when answered, while a
                    // dialed number whose type was never set becomes "1".
                    if(phone.equals(PrefsUtil.getCatchPhone01(context))) {
                        PrefsUtil.setCatchPhone01Type(context, "2".equals(PrefsUtil.getCatchPhone01Type(context)) ? "0" : "1");    //받은 전화 : 발신 전화
                    } else {
                        PrefsUtil.setCatchPhone02Type(context, "2".equals(PrefsUtil.getCatchPhone02Type(context)) ? "0" : "1");    //받은 전화 : 발신 전화
                    }
                }
            }

        } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            QLog.d(TAG, "onReceive", "state : " + Intent.ACTION_NEW_OUTGOING_CALL);
            QLog.d(TAG, "onReceive", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));

            String phone = StringUtil.checkPhoneNum(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            if(!StringUtil.isEmpty(phone)) {
                // Uses the same slot rule as ringing, but no type is set here; the offhook state
                // later sets it to "1" for a call that did not ring.
                if(StringUtil.isEmpty(PrefsUtil.getCatchPhone01(context))) {
                    PrefsUtil.setCatchPhone01(context, phone);
                } else {
                    PrefsUtil.setCatchPhone02(context, phone);
                }
            }
        }
    }

    private void getCallLog(final Context context, final String phone) {
        QLog.d(TAG, "getCallLog", "phone : " + phone);

        // Idle events that come less than 500 ms after the last accepted one are ignored. The
        // timestamp is saved before the delayed work is posted, so a quick repeated idle is
        // dropped.
        if(500 < System.currentTimeMillis() - PrefsUtil.getMsgLastSend(context)) {
            PrefsUtil.setMsgLastSend(context, System.currentTimeMillis());

            // The Handler is bound to the looper of the thread running onReceive, so run()
            // executes on that same thread after the delay.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final String[] projection = {
                            CallLog.Calls.NUMBER,           //전화번호
                            CallLog.Calls.TYPE,             //착신 유형  (Incoming, Outgoing, Missed)
                            CallLog.Calls.DATE,             //통화날짜
                            CallLog.Calls.DURATION,         //통화길이
                            CallLog.Calls.CACHED_NAME
                    };

                    final String selection = CallLog.Calls.NUMBER + "=?";
                    final String[] selectionArg = {phone};

                    // Appending LIMIT to the date-descending default order makes the query return
                    // only the newest entry for this number, so the loop below runs at most once.
                    final String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 1";

                    // These defaults remain when no row matches; in that case isSend stays false
                    // and the fallback branch runs.
                    String missedExists = "0";  //부재중 전화 코드
                    String callerNum = "";      //발신번호
                    String callerName = "주소록 목록 외 전화번호"; //발신자명
                    boolean isSend = false;

                    // 무조건 권한 체크
                    int hasWriteCalllogPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
                    if(hasWriteCalllogPermission == PackageManager.PERMISSION_GRANTED) {
                        try {
                            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArg, sortOrder);
                            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
                            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
                            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
                            int printName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

                            while(cursor.moveToNext()) {
                                callerNum = cursor.getString(number);
                                String callType = cursor.getString(type);
                                String callDate = cursor.getString(date);
                                long callStartDate = Long.parseLong(callDate);
                                String callDuration = cursor.getString(duration);
                                callerName = cursor.getString(printName);
                                if(callerName == null) {
                                    callerName = "주소록 목록 외 전화번호";
                                }

                                // A missed type (either code) always leads to a send with code
                                // "2", no matter how long the call lasted.
                                if(callType.equals(String.valueOf(CallLog.Calls.MISSED_TYPE)) || callType.equals(String.valueOf(6503))) {
                                    missedExists = "2";
                                    isSend = true;
                                    QLog.d(TAG, "getCallLog", "MissedType~~!!!!!");
                                } else {
                                    // Any other type is sent only if the call lasted at least 10
                                    // seconds and started recently enough.
                                    int iCallDuration = Integer.parseInt(callDuration);
                                    if(10 <= iCallDuration) {
                                        long checkTime = System.currentTimeMillis();
                                        // The start time must fall within the last five minutes
                                        // plus the call's length. For example, with now =
                                        // 1,000,000 ms and a duration of 30 s, the limit is
                                        // 1,000,000 − 30,000 − 300,000 = 670,000, so a start of
                                        // 700,000 is sent and one of 600,000 is not.
                                        if(checkTime - (iCallDuration * 1000) - (5 * 60 * 1000) < callStartDate) {
                                            isSend = true;
                                            if (callType.equals(String.valueOf(CallLog.Calls.INCOMING_TYPE)) || callType.equals(String.valueOf(6501))) {
                                                missedExists = "0";  //착신
                                            } else {
                                                missedExists = "1";  //발신
                                            }
                                        } else {
                                            isSend = false;
                                        }
                                    } else {
                                        isSend = false;
                                    }
                                }
                            }

                            // When sending, the number and name from the call log are used, and
                            // the slot is cleared by the log's number rather than by the stored
                            // one.
                            if(isSend) {
                                startSendServiceDB(context, missedExists, callerNum, callerName);
                                initPreference(context, callerNum);
                            } else {
                                // When there is no qualifying row, a cellular number is still
                                // sent, using the type saved in its slot and a fallback name. The
                                // slot is cleared either way.
                                if(StringUtil.checkCelluraNumber(phone)) {
                                    String strMissedExists = "0";
                                    if(phone.equals(PrefsUtil.getCatchPhone01(context))) {
                                        strMissedExists = PrefsUtil.getCatchPhone01Type(context);
                                    } else {
                                        strMissedExists = PrefsUtil.getCatchPhone02Type(context);
                                    }
                                    startSendServiceDB(context, strMissedExists, phone, "알수없는 번호");
                                }
                                initPreference(context, phone);
                            }

                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            initPreference(context, phone);
                        }
                    } else {
                        if(StringUtil.checkCelluraNumber(phone)) {
                            String strMissedExists = "0";
                            if(phone.equals(PrefsUtil.getCatchPhone01(context))) {
                                strMissedExists = PrefsUtil.getCatchPhone01Type(context);
                            } else {
                                strMissedExists = PrefsUtil.getCatchPhone02Type(context);
                            }
                            startSendServiceDB(context, strMissedExists, phone, "알수없는 번호");
                        }

                        initPreference(context, phone);
                    }
                }
            }, 1500);   //통화기록 저장을 위한 딜레이
        }
    }

    //전화시도시 보냈던 번호들을 기록으로 남기기
    //서버에 아직 등록이 안되었으니, id는 -1로 치환해서 DB에 저장함.
    public void inputSendHistory(Context context, String missedType, String toPhoneNum, String callName) {
        // The message row is updated if one already exists for the number and inserted otherwise;
        // the helper and database are closed afterwards.
        DataBaseHelper helper = new DataBaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        MsgParam msgParam = new MsgParam();
        msgParam.setServerID("-1");
        msgParam.setTo_number(toPhoneNum.replaceAll("-", ""));
        msgParam.setMsgType(missedType);
        msgParam.setCallName(callName);
        msgParam.setAbsolute(false);
        msgParam.setSendTime("0");
        msgParam.setCompleted(-1);

        // The insert happens only when updateMsgTableForNum reports that it updated nothing.
        boolean isUpdate = helper.updateMsgTableForNum(db, msgParam);
        if(!isUpdate) {
            helper.insertMsgTable(db, msgParam);
        }
        helper.close();
        db.close();
    }

    public void startSendServiceDB(Context context, String missedType, String toPhoneNum, String name) {
        QLog.d(TAG, "CallCatcherBroadcastReceiver", "startSendServiceDB~~!!!!!");

        // Only numbers that pass checkCelluraNumber get a row. The row is written before
        // SendMMSServiceDB is started, and the service intent carries no extras.
        if(StringUtil.checkCelluraNumber(toPhoneNum)) {
            inputSendHistory(context, missedType, toPhoneNum, name);

            Intent service_mms = new Intent(context, SendMMSServiceDB.class);
            context.startService(service_mms);
        }
    }

    public void startSendService(Context context, String missedType, String toPhoneNum, String name) {
        QLog.d(TAG, "CallCatcherBroadcastReceiver", "startSendService~~!!!!!");

        // Unlike startSendServiceDB, no database row is written here; the same data goes to
        // AbsoluteSendMMSService as intent extras, with ID "-1", Absolute false and dashes removed
        // from the number.
        if(StringUtil.checkCelluraNumber(toPhoneNum)) {
            Intent service_mms = new Intent(context, AbsoluteSendMMSService.class);
            service_mms.putExtra("ID", "-1");
            service_mms.putExtra("From", TAG);
            service_mms.putExtra("MsgType", missedType);
            service_mms.putExtra("CallName", name);
            service_mms.putExtra("Absolute", false);
            service_mms.putExtra("SendTo", toPhoneNum.replaceAll("-", ""));

            context.startService(service_mms);
        }
    }

    //부재중전화 발송후 버퍼 초기화
    public void initPreference(Context context, String phone) {
        // Every slot holding this number is cleared, both slots if both match, and each type is
        // cleared together with its number.
        if(phone.equals(PrefsUtil.getCatchPhone01(context))) {
            PrefsUtil.setCatchPhone01(context, "");
            PrefsUtil.setCatchPhone01Type(context, "");
        }

        if(phone.equals(PrefsUtil.getCatchPhone02(context))) {
            PrefsUtil.setCatchPhone02(context, "");
            PrefsUtil.setCatchPhone02Type(context, "");
        }
    }
}
