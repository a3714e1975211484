/*
 * Handles Firebase instance ID token refreshes by fetching the current token, logging it and
 * saving it as the PID through PrefsUtil.
 */
package com.zalmenix.messageback;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    @Override
    public void onTokenRefresh() {
        Context context = getApplicationContext();
        String FCMToken = FirebaseInstanceId.getInstance().getToken();
        // A null token is logged as an empty suffix rather than the text null.
        QLog.e(TAG, "onTokenRefresh()" + (FCMToken == null ? "" : FCMToken));

        // An empty or null token is only logged, and the previously saved PID is left unchanged.
        if(!StringUtil.isEmpty(FCMToken)){
            PrefsUtil.setPID(context, FCMToken);
        }
    }
}
