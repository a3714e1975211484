/*
 * Starts WakeupActivity in a new task whenever the power is connected or disconnected or boot
 * completes; any other action is ignored.
 */
package com.zalmenix.messageback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.tools.QLog;

public class PowerChargerReceiver extends BroadcastReceiver {
    public String TAG = PowerChargerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // All three handled actions lead to the same wake-up call.
        if (action.equals(android.content.Intent.ACTION_POWER_CONNECTED))
        {
            wakeupApplication(context);
        }
        else if (action.equals(android.content.Intent.ACTION_POWER_DISCONNECTED))
        {
            wakeupApplication(context);
        }
        else if(action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            wakeupApplication(context);
        }
    }

    /**
     * Uses the application context from GlobalApplication when one is set and falls back to the
     * receiver's context. FLAG_ACTIVITY_NEW_TASK is needed because neither context is an activity.
     */
    public void wakeupApplication(Context context) {
        QLog.d(TAG, "responseMsgSetInfo()", "isAuto = False ~!!!!!!");
        Context awakeContest;
        if( GlobalApplication.getGlobalApplicationContext() == null ){
            awakeContest = context;
        } else {
            awakeContest = GlobalApplication.getGlobalApplicationContext();
        }

        Intent popupIntent = new Intent(awakeContest, WakeupActivity.class);
        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        awakeContest.startActivity(popupIntent);
    }

    /**
     * Clears the stored MID. Only when GlobalApplication holds a current activity does it also
     * move that activity's task back, close it and kill the process: finishAndRemoveTask on
     * Lollipop and later, plain finish before. With no current activity, only the MID is cleared.
     */
    private void forceClose(Context context){
        PrefsUtil.setMID(context, "");

        if( GlobalApplication.getCurrentActivity() != null ){
            GlobalApplication.getCurrentActivity().moveTaskToBack(true);
            if( Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT ){
                GlobalApplication.getCurrentActivity().finishAndRemoveTask();
            } else {
                GlobalApplication.getCurrentActivity().finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
