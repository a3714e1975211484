/*
 * Handles incoming Firebase data messages. onMessageReceived reads a fixed set of payload keys
 * into strings and dispatches on msg_kind. Depending on the kind, it posts a notification, queues
 * or starts an MMS send service, opens a wake-up screen, or shuts the app down. A writable
 * database is opened into the db and dbHelper fields before dispatch; actionNotice and
 * startSendAbsolute read those fields, so they work only when called from inside
 * onMessageReceived. checkActivityState classifies how the app is running, using a different
 * platform API per SDK level, and its result picks the launch flags for notice notifications.
 */
package com.zalmenix.messageback;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.params.PushParam;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.DBUtil;
import com.zalmenix.messageback.utils.PushWakeUp;
import com.zalmenix.messageback.utils.StringUtil;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    public final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    public static final String PROJECT_ID = "YOUR_FCM_SENDER_ID";

    /**
     * Result codes of checkActivityState: RUN_MAIN and RUN_NOT_MAIN mean the app is in front with
     * MainActivity or another activity current, RUN_BACK that it runs but is not in front, and
     * RUN_NOT that it was not found. RUN_LOUNCH is accepted by actionNotice but never returned by
     * checkActivityState.
     */
    public static final int RUN_MAIN = 0;
    public static final int RUN_NOT_MAIN = 1;
    public static final int RUN_BACK = 2;
    public static final int RUN_NOT = 3;
    public static final int RUN_LOUNCH = 4;

    /**
     * Fetched from the system on first use by any of the three notification methods and reused by
     * later calls.
     */
    private NotificationManager mNotificationManager;

    /**
     * Both are set in onMessageReceived before dispatch, and closed and cleared afterwards when
     * the message passed the guard.
     */
    private SQLiteDatabase db;
    private DataBaseHelper dbHelper;

    /**
     * Logs and defers to the superclass; the unbind result is unchanged.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        QLog.e(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onMessageSent(String msgId) {
        QLog.e(TAG, "onMessageSent()");
        super.onMessageSent(msgId);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        QLog.e(TAG,"onMessageReceived()");
        super.onMessageReceived(remoteMessage);

        dbHelper = new DataBaseHelper(this);
        db = dbHelper.getWritableDatabase();

        QLog.e(TAG, "onMessageReceived", remoteMessage.getData().toString());

        // Each field defaults to an empty string when its key is absent, so the checks below do
        // not meet null for a missing key.
        String msg_kind	= "";
        if ( remoteMessage.getData().containsKey("msg_kind") ) msg_kind = remoteMessage.getData().get("msg_kind");

        String seqno	= "";
        if ( remoteMessage.getData().containsKey("ID") ) seqno = remoteMessage.getData().get("ID");

        String title	= "";
        if ( remoteMessage.getData().containsKey("Title") ) title = remoteMessage.getData().get("Title");

        String msg 		= "";
        if ( remoteMessage.getData().containsKey("Message") ) msg = remoteMessage.getData().get("Message");

        String msgtype	= "";
        if ( remoteMessage.getData().containsKey("MsgType") ) msgtype = remoteMessage.getData().get("MsgType");

        String url		= "";
        if ( remoteMessage.getData().containsKey("url") ) url = remoteMessage.getData().get("url");

        String callName = "";
        if ( remoteMessage.getData().containsKey("CallName") ) callName = remoteMessage.getData().get("CallName");

        QLog.d(TAG,"onMessageReceived", String.format("msg_kind : %s, ID : %s, Title : %s, Message : %s, url : %s", msg_kind, seqno, title, msg, url));

        // Nothing is dispatched unless the Message field is non-empty and StringUtil.isEmpty
        // reports the stored MID as not empty; forceClose clears the MID, which makes later pushes
        // stop here.
        if ( msg != null && msg.length() > 0 && !StringUtil.isEmpty(PrefsUtil.getMID(this))) {

            // Kind matching ignores case, except for SendMMSAbsolute and OneDayClear, which must
            // match exactly. Any other kind, including an empty one, falls through to showUpdate,
            // while OneDayClear does nothing. For both MMS kinds the Message field is passed as
            // the recipient number.
            if ( "notice".equalsIgnoreCase(msg_kind) ) {
                //////////////////////////////////////////////////////////////////
                // 광고 또는 공지사항
                int num = Integer.parseInt(seqno);
                // The ID field must parse as an int; a missing ID ("") or a non-numeric one throws
                // NumberFormatException out of this method before any notification is posted.
                actionNotice(this, checkActivityState(this), msg_kind, num, title, msg);
            }else if ("SendMMS".equalsIgnoreCase(msg_kind)) {

                //////////////////////////////////////////////////////////////////
                // MMS 전송 (일반)
                startSendService(this, seqno, msgtype, msg, callName);

            } else if ("SendResult".equalsIgnoreCase(msg_kind)) {
                // The notification shows the payload's own Title rather than the app label.
                showSendResult(this, title, msg);
            } else if ("SendMMSAbsolute".equals(msg_kind)) {
                ////////////////////////////////////////////////////////////////////
                // 즉시 발송 요청
                startSendAbsolute(this, seqno, msgtype, msg, callName);
            } else if ("Wakeup".equalsIgnoreCase(msg_kind)) {
                ////////////////////////////////////////////////////////////////////////
                // 앱 깨우기 요청
                wakeupApplication(this);
            } else if ("ForceClose".equalsIgnoreCase(msg_kind)) {
                ///////////////////////////////////////////////////////////////////////
                // 강제 종료 요청
                forceClose(this);
            } else if(!"OneDayClear".equals(msg_kind)) {
                ///////////////////////////////////////////////////////////////////////
                // 업데이트 푸쉬는 기본 값
                showUpdate(this, msg);
            }

            // Reached only when the guard above let the message through.
            if ( dbHelper != null ) {
                dbHelper.close();
                dbHelper = null;
            }
            if ( db != null ) {
                db.close();
                db = null;
            }
        }

    }

    public void showUpdate(Context context, String msg) {

        // WakeLock 실행
        PushWakeUp.acquireWakeLock(context);

        // The app's label resource serves as the notification title.
        String title = context.getString(context.getApplicationInfo().labelRes);
        QLog.d(TAG, "showUpdate() title : " + title + ", message : " + msg );

        // 마켓의 앱 상세 페이지로 이동
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A market: URI for this package, so tapping opens the store listing of the app itself.
        i.setData(Uri.parse("market://details?id=" + getPackageName()));
        // Request code 0 and an identical intent each time, so every update notification shares
        // one PendingIntent, refreshed by FLAG_UPDATE_CURRENT.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification 속성들 정의
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pIntent);
        // Android reads the pattern as wait 1000 ms, then vibrate 1000 ms.
        builder.setVibrate(new long[]{1000, 1000});
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        // Notification 보내기
        if ( mNotificationManager == null ) {
            // The notify call below uses the current time cast to int as its id, keeping only the
            // low 32 bits. Each update therefore gets its own notification unless two are posted
            // in the same millisecond.
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // ID로 Notification을 보내고 cancel할 때 사용함.
        mNotificationManager.notify( (int)System.currentTimeMillis(), builder.build());
    }


    // MMS 전송 결과 보여주기용
    public void showSendResult(Context context, String title, String msg) {

        // Unlike showUpdate and actionNotice, no content intent is set, so this notification
        // carries no tap action.
        PushWakeUp.acquireWakeLock(context);

        QLog.d(TAG, "showUpdate() title : " + title + ", message : " + msg );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setVibrate(new long[]{1000, 1000});
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        // Notification 보내기
        if ( mNotificationManager == null ) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // ID로 Notification을 보내고 cancel할 때 사용함.
        mNotificationManager.notify( (int)System.currentTimeMillis(), builder.build());
    }

    public void actionNotice(Context context, int activity_state, String kind, int seqno, String title, String msg) {

        QLog.d(TAG, "actionNotice() title : " + title + ", message : " + msg );

        PushWakeUp.acquireWakeLock(context);

        Intent i = null;

        Bundle bundle = new Bundle();

        // checkActivityState only returns values from this list, so the default arm leaves i null
        // only for a caller passing some other number.
        switch (activity_state) {
            case RUN_MAIN:
            case RUN_NOT_MAIN:
            case RUN_BACK:
            case RUN_NOT:
            case RUN_LOUNCH:

                // With a stored MID the tap opens MainActivity carrying the notice number; without
                // one it goes through SplashActivity with no extras.
                if ( !StringUtil.isEmpty(PrefsUtil.getMID(context)) ) {
                    i = new Intent(context, MainActivity.class);
                    // Using seqno as the intent data makes intents for different notices unequal
                    // under Intent.filterEquals. With the shared request code 2, each notice
                    // therefore keeps its own PendingIntent instead of FLAG_UPDATE_CURRENT
                    // overwriting the extras of an earlier one.
                    i.setData(Uri.parse(seqno + ""));
                    bundle.putInt("notice", 0);
                    bundle.putInt("NID", seqno);
                    i.putExtras(bundle);
                } else {
                    i = new Intent(context, SplashActivity.class);
                }

                // When the app has a live task, SINGLE_TOP with CLEAR_TOP reuses an existing
                // activity instance instead of stacking a new one. When it has none, the
                // existing-task reuse flags are not used.
                if ( activity_state == RUN_MAIN || activity_state == RUN_NOT_MAIN || activity_state == RUN_BACK ) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                break;

            default:
                break;
        }

        PendingIntent pIntent = PendingIntent.getActivity(this, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification 속성들 정의
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pIntent);
        builder.setVibrate(new long[]{1000, 1000});
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        // Notification 보내기
        if ( mNotificationManager == null ) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The full millisecond value is stored in the push table, while notify below receives only
        // its low 32 bits as the notification id.
        long notifyId = System.currentTimeMillis();
        PushParam pp = new PushParam();
        pp.setNotifyId(notifyId);
        pp.setSeqno(seqno);
        pp.setPush_type("notice");
        // Uses the db and dbHelper fields, which onMessageReceived opens before calling this
        // method.
        dbHelper.insertPushTable(db, pp);
        // ID로 Notification을 보내고 cancel할 때 사용함.
        mNotificationManager.notify( (int)notifyId, builder.build());
    }

    // 현재 백그라운드에서 실행 중인지...
    public int checkActivityState(Context context) {
        // Each branch below overwrites this default, so RUN_MAIN is returned only when a branch
        // chooses it.
        int iResult = RUN_MAIN;

        Log.d(TAG, "checkActivityState()_version=" + android.os.Build.VERSION.SDK_INT);
        Log.d(TAG, "checkActivityState()_t_version="+android.os.Build.VERSION_CODES.LOLLIPOP);

        int findIndex = -1;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti;

        // Below API 21: tasks come most recent first, so index 0 is the foreground task. The loop
        // keeps the lowest matching index.
        if ( android.os.Build.VERSION_CODES.LOLLIPOP > android.os.Build.VERSION.SDK_INT ) {
            // 롤리팝 이전
            rti = am.getRunningTasks(100);
            if (!rti.isEmpty()) {
                ActivityManager.RunningTaskInfo taskInfo;
                // 프로세스 순회하면서 .. 자신의 프로세스 순서를 찾는다.
                for (int i = 0; i < rti.size(); i++) {
                    taskInfo = rti.get(i);
                    // The findIndex < 0 test stops later matches from replacing the first one. For
                    // example, if this package's tasks sit at indexes 2 and 5, findIndex is 2.
                    if ( findIndex < 0 && getPackageName().equals( taskInfo.topActivity.getPackageName() ) ) {
                        findIndex = i;
                    }
                }

                if ( findIndex >= 0 ) {
                    Log.d(TAG, "checkActivityState_findIndex = "+findIndex);
                    // Index 0 means the app's task is in front; the current activity then
                    // separates RUN_MAIN from RUN_NOT_MAIN.
                    if ( findIndex == 0 ) {
                        if ( GlobalApplication.getCurrentActivity() instanceof MainActivity ) {
                            iResult = RUN_MAIN;
                        } else {
                            iResult = RUN_NOT_MAIN;
                        }
                    } else {
                        // Any later index, such as 2 in the example above, means the task exists
                        // behind another app.
                        iResult = RUN_BACK;
                    }
                } else {
                    iResult = RUN_NOT;
                }
            } else {
                iResult = RUN_NOT;
            }
        } else if ( android.os.Build.VERSION_CODES.LOLLIPOP_MR1 > android.os.Build.VERSION.SDK_INT ){
            // 롤리팝
            List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
            // getAppTasks lists only this app's own tasks, so an empty list means RUN_NOT.
            if ( !appTaskList.isEmpty() ) {
                ActivityManager.AppTask appTask;
                ActivityManager.RecentTaskInfo taskInfo;

                // 프로세스 순회하면서 .. 자신의 프로세스 순서를 찾는다.
                for (int i = 0; i < appTaskList.size(); i++) {
                    appTask = appTaskList.get(i);
                    taskInfo = appTask.getTaskInfo();

                    // No findIndex < 0 test here, so the last matching task wins. With two
                    // matching tasks findIndex ends at 1 and the result is RUN_BACK; it is 0 only
                    // when exactly the first task matches.
                    if(getPackageName().equals(taskInfo.baseIntent.getComponent().getPackageName()) ) {
                        findIndex = i;

                        taskInfo = appTask.getTaskInfo();
                    }
                }

                if ( findIndex >= 0 ) {
                    if ( findIndex == 0 ) {
                        if ( GlobalApplication.getCurrentActivity() instanceof MainActivity ) {
                            iResult = RUN_MAIN;
                        } else {
                            iResult = RUN_NOT_MAIN;
                        }
                    } else {
                        iResult = RUN_BACK;
                    }
                } else {
                    iResult = RUN_NOT;
                }

            } else {
                iResult = RUN_NOT;
            }
        } else { // 롤리팝 MR1 이후

            // From API 22 the app's process state is used instead of task order; no matching
            // process, or an empty list, yields RUN_NOT.
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo info;
            if ( !tasks.isEmpty() ) {

                boolean findApp = false;

                for ( int i = 0; i < tasks.size(); i++ ) {
                    info = tasks.get(i);

                    // Only a process whose name equals the package name matches. If several
                    // entries match, the last one processed decides the result.
                    if ( getPackageName().equals( info.processName ) ) {
                        findApp = true;

                        // Only IMPORTANCE_FOREGROUND counts as in front; any other importance,
                        // such as a visible or service process, gives RUN_BACK.
                        if ( info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                            if ( GlobalApplication.getCurrentActivity() instanceof MainActivity ) {
                                iResult = RUN_MAIN;
                            } else {
                                iResult = RUN_NOT_MAIN;
                            }
                        } else {
                            iResult = RUN_BACK;
                        }
                    }
                }
                if ( !findApp ) {
                    iResult = RUN_NOT;
                }
            } else {
                iResult = RUN_NOT;
            }
        }

        return iResult;
    }


    //
    // Wakeup 요청 대응
    //
    public void wakeupApplication(Context context) {

        QLog.d(TAG,"responseMsgSetInfo()", "isAuto = False ~!!!!!!");

        // 팝업 보여주기
        Intent intent = new Intent(this, WakeupActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Stored state is cleared through DBUtil after the popup has been started.
        DBUtil.clearAllState(context);
    }

    //
    // MMS 보내기 서비스 실행
    //
    public void startSendService(Context context, String id, String type, String sendTo, String name) {

        // Hyphens are stripped before the number check, so "010-1234-5678" is checked and stored
        // as "01012345678".
        String num = sendTo.replaceAll("-", "");
        if ( StringUtil.checkCelluraNumber(num) ) {
            // The send service is started only when the history row is written, so
            // SendMMSServiceDB finds its work in the database rather than in intent extras.
            if ( DBUtil.inputSendHistory(context, id, type, num, name, MsgParam.SERVICE_START, false) ) {
                Intent intent_mms = new Intent(getApplicationContext(), SendMMSServiceDB.class);
                startService(intent_mms);
            }
        }
    }

    //
    // 즉시 발송 서비스 실행
    //
    public void startSendAbsolute(Context context, String id, String type, String sendTo, String name) {

        String num = sendTo.replaceAll("-", "");
        // Looks up the stored message for this number and type, using the db opened by
        // onMessageReceived.
        MsgParam msg = dbHelper.getMsgParamForNum(db, num, type);

        // MBMobile로 시작하면 목록 확인 상태인 경우에만 보냄
        if ( id.startsWith("MBMobile") ) {
            // Ids starting with "MBMobile" are sent only when the stored message is in LIST_CHECK
            // state; in any other state nothing happens.
            if ( MsgParam.LIST_CHECK.equals(msg.getMsg_state()) ) {
                msg.setAbsolute(true);
                msg.setServerID(id);
                msg.setCallName(name);
                msg.setMsgType(type);
                // The service is started only if the state change to ABSOLUTE_START succeeds.
                if ( DBUtil.changeMsgState(context, msg, MsgParam.ABSOLUTE_START) ) {
                    Intent intent_mms = new Intent(getApplicationContext(), AbsoluteSendMMSService.class);
                    intent_mms.putExtra("Absolute", true);
                    intent_mms.putExtra("ID", id);
                    intent_mms.putExtra("From", TAG);
                    intent_mms.putExtra("MsgType", type);
                    // An empty call name is replaced by a fixed Korean label for numbers not in
                    // the address book.
                    intent_mms.putExtra("CallName", (StringUtil.isEmpty(name) ? "주소록 목록 외 전화번호" : name));
                    intent_mms.putExtra("SendTo", num.replaceAll("-", ""));

                    startService(intent_mms);
                }
            }
        } else {
            // Other ids skip the state check and database update and go straight to the service
            // with the same extras.
            Intent intent_mms = new Intent(getApplicationContext(), AbsoluteSendMMSService.class);
            intent_mms.putExtra("Absolute", true);
            intent_mms.putExtra("ID", id);
            intent_mms.putExtra("From", TAG);
            intent_mms.putExtra("MsgType", type);
            intent_mms.putExtra("CallName", (StringUtil.isEmpty(name) ? "주소록 목록 외 전화번호" : name));
            intent_mms.putExtra("SendTo", num.replaceAll("-", ""));

            startService(intent_mms);
        }
    }

    //	Activity 강제 종료
    private void forceClose(Context context) {
        // Clearing the MID first makes onMessageReceived ignore every later push, even when there
        // is no activity to close.
        PrefsUtil.setMID(context, "");

        // With no current activity only the MID is cleared; the process is not killed.
        if (GlobalApplication.getCurrentActivity() != null) {
            GlobalApplication.getCurrentActivity().moveTaskToBack(true);
            // finishAndRemoveTask exists from API 21, so older devices only finish the activity.
            if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                GlobalApplication.getCurrentActivity().finishAndRemoveTask();
            } else {
                GlobalApplication.getCurrentActivity().finish();
            }

            // Ends this app's own process after the task has been sent to the back and finished.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Returns true when at least 5000 ms have passed since the last insert time held in PrefsUtil.
     * For example, with last = 10,000 and now = 14,999, diff is 4,999 and the result is false; at
     * 15,000 it becomes true.
     */
    public boolean checkLastInsert(Context context) {
        // true 는 insert 가능함
        long last = PrefsUtil.getLastinsert(context);
        long diff = System.currentTimeMillis() - last;
        if ( diff >= ( 5 * 1000 ) ) return true;
        return false;
    }
}
