package com.zalmenix.messageback;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zalmenix.messageback.database.PrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.AppServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the device and the user give a run: the server, the phone's number and permissions, waiting. */
public class AppRun {

    public static final String MID = "M0001";
    public static final String PHONE = "01012345678";

    /** The services that the app started, as the system keeps them: one instance per class until it stops. */
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

    /** Starts the server stand-in, sets this phone's number and grants what the app asks for. */
    public static AppServer server(boolean loggedIn) throws Exception {
        AppServer server = AppServer.start();
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
        if (loggedIn) {
            PrefsUtil.setMID(app, MID);
        }
        return server;
    }

    /** Runs the main looper (and the app's network threads) until the condition holds. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs each service that the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<?> service = services.get(name);
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name)).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The message of the newest dialog that is showing and is not the loading spinner, or null. */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof com.zalmenix.messageback.dialog.LoadingDialog2) {
            return null;
        }
        android.widget.TextView message = (android.widget.TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The next activity that this one started, created and shown as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Activity[] holder = {from};
        until(type.getSimpleName() + " to start", () -> {
            Intent intent = shadowOf(holder[0]).peekNextStartedActivity();
            return intent != null && type.getName().equals(intent.getComponent().getClassName());
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }
}
