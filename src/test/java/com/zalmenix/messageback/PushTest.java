/*
 * Drives the app's Firebase message service with hand-built data maps and checks what each kind of
 * push leaves behind: posted notifications, rows in the push table, MMS and send reports reaching
 * the server, started activities and stored preferences. Every test runs after setUp, which makes
 * a fresh server, sets the phone's network operator and clears the app's current activity. push
 * turns alternating key and value strings into a RemoteMessage and hands it to a newly created
 * service, and latest reads back the first posted notification. The last two tests follow a
 * refreshed token into the next login and check that power and boot broadcasts start
 * WakeupActivity.
 */
package com.zalmenix.messageback;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.notice.NoticeDetailFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the server pushes, the push token, and the wake-ups. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit builds a new instance for each test, so these fields are taken from that test's
     * Robolectric application and are not shared between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so each test can read the MMS the server received and the member data it
        // holds.
        server = AppRun.server(true);
        // Sets the operator string on the shadow telephony manager before any push is delivered.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
        // setCurrentActivity is called through the class, so its value outlives a test; clearing
        // it here keeps an activity left over from an earlier test out of the next push's
        // handling.
        GlobalApplication.setCurrentActivity(null);
    }

    /**
     * Arguments pair up as key, value, key, value: push("msg_kind", "Update") gives the map
     * {msg_kind=Update}. An odd count throws ArrayIndexOutOfBoundsException when i + 1 is read,
     * and a repeated key keeps its last value.
     */
    private static void push(String... keysAndValues) throws InterruptedException {
        // Five milliseconds between pushes keeps two pushes in a row from getting the same number,
        // which would make the second replace the first.
        Thread.sleep(5); // notifications are numbered by the millisecond they arrive in
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service is built and created for every push, so no state held in a service
        // instance carries from one push to the next.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private Notification latest() {
        // Throws IndexOutOfBoundsException when nothing has been posted.
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void aNoticePushNotifiesAndItsTapOpensThatNotice() throws Exception {
        // The push's ID of 2 is what the push table stores as the seqno checked below.
        push("msg_kind", "notice", "ID", "2", "Title", "점검 안내", "Message", "12월 10일 서버 점검");
        Notification notice = latest();
        assertEquals("점검 안내", notice.extras.getString(Notification.EXTRA_TITLE));
        DataBaseHelper helper = new DataBaseHelper(app);
        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals(2, helper.getPushList(db).get(0).getSeqno());
        db.close();
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent, so the
        // tap can be replayed as an activity start.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Starting MainActivity with the saved intent replays the tap; the wait then needs the
        // notice screen showing the pushed title.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppRun.until("the notice", () -> {
            Fragment shown = MainScreenTest.shown(main);
            return shown instanceof NoticeDetailFragment
                    && "점검 안내".equals(((android.widget.TextView) main.findViewById(R.id.txt_title)).getText().toString());
        });
        // Opening the notice leaves no notification posted.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void sendPushesSendTheMessage() throws Exception {
        // The send is checked through CallFlowTest.state under key "1", the MsgType given; the
        // second part of the MMS that reached the server, read as UTF-8, carries the message text.
        push("msg_kind", "SendMMS", "ID", "-1", "MsgType", "1", "Message", "010-9999-8888", "CallName", "Lee");
        CallFlowTest.state("1", MsgParam.SEND_COMPLETED);
        assertEquals("통화 감사합니다. 좋은 하루 보내세요.", new String(server.mmsc.received.get(0).parts.get(1).data, "UTF-8"));

        // The absolute variant carries a text ID, S123, that comes back as the callid of the
        // second history entry, and the recipient reaches the MMS as the bare number with
        // /TYPE=PLMN added.
        push("msg_kind", "SendMMSAbsolute", "ID", "S123", "MsgType", "2", "Message", "01077776666", "CallName", "Park");
        JSONArray history = server.member(AppRun.MID).getJSONArray("history");
        // history is the array object read from the member once, so this wait relies on the server
        // appending reports to that same object.
        AppRun.until("the absolute send's report", () -> history.length() == 2 && "S123".equals(history.getJSONObject(1).getString("callid")));
        assertEquals("01077776666/TYPE=PLMN", server.mmsc.received.get(1).to.get(0));
        assertEquals(1, history.getJSONObject(1).getInt("send_result"));
    }

    @Test
    public void anAbsoluteSendOverWifiWaitsForCellularAndReleasesItAfterTheReport() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is the active one, so the absolute send has to request a
        // cellular network first.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        push("msg_kind", "SendMMSAbsolute", "ID", "S124", "MsgType", "0", "Message", "01077776666", "CallName", "Park");
        // The registered network callback shows the request was made, and no MMS has gone out
        // while it is waiting.
        AppRun.until("the cellular request", () -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertTrue(server.mmsc.received.isEmpty());

        // Keeps the last network whose type is mobile; it stays null when the shadow offers none.
        Network cellular = null;
        for (Network network : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_MOBILE) {
                cellular = network;
            }
        }
        // Calling onAvailable on the first registered callback lets the waiting send go out over
        // that network.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(cellular);
        JSONArray history = server.member(AppRun.MID).getJSONArray("history");
        AppRun.until("the report", () -> history.length() == 1);
        // An empty callback list shows the request was unregistered once the report had been sent.
        AppRun.until("the request's release", () -> shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertEquals(1, server.mmsc.received.size());
    }

    @Test
    public void resultWakeupCloseAndOtherPushes() throws Exception {
        push("msg_kind", "SendResult", "Title", "발송 결과", "Message", "발송에 성공했습니다.");
        // SendResult posts a notification with the push's own title.
        assertEquals("발송 결과", latest().extras.getString(Notification.EXTRA_TITLE));

        push("msg_kind", "Wakeup", "Message", "wake");
        Intent wake = shadowOf(app).getNextStartedActivity();
        assertEquals(WakeupActivity.class.getName(), wake.getComponent().getClassName());

        // Two notifications now: the SendResult one and this Update, titled with the app name; the
        // Wakeup push posted none.
        push("msg_kind", "Update", "Message", "새 버전이 나왔습니다.");
        assertEquals(2, shadowOf(notifications).size());
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> app.getString(R.string.app_name).equals(n.extras.getString(Notification.EXTRA_TITLE))));

        // An Update without a Message posts nothing, so the count stays at two.
        push("msg_kind", "Update");
        assertEquals(2, shadowOf(notifications).size());

        push("msg_kind", "ForceClose", "Message", "close");
        // ForceClose leaves the stored member ID empty; after that a SendResult push posts no
        // notification and starts no service.
        assertEquals("", PrefsUtil.getMID(app));
        push("msg_kind", "SendResult", "Title", "발송 결과", "Message", "발송에 성공했습니다.");
        assertEquals(2, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aRefreshedTokenIsStoredAndTheNextLoginSendsIt() throws Exception {
        // onTokenRefresh stores the Firebase token as the member's PID.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PrefsUtil.getPID(app));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by three seconds so SplashActivity's work queued within
        // that time runs before next is asked for MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRun.next(splash, MainActivity.class);
        // The login made from the splash sent the stored token to the server as PID.
        assertEquals(token, server.member(AppRun.MID).getString("PID"));
    }

    @Test
    public void powerAndBootWakeTheAppWhichClosesItself() throws Exception {
        // The action is passed as the assertion message, so a failure names the broadcast that
        // started the wrong activity or none.
        for (String action : new String[]{Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_BOOT_COMPLETED}) {
            app.sendBroadcast(new Intent(action));
            // Idling the main looper delivers the broadcast before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent wake = shadowOf(app).getNextStartedActivity();
            assertEquals(action, WakeupActivity.class.getName(), wake.getComponent().getClassName());
        }
        WakeupActivity wakeup = Robolectric.buildActivity(WakeupActivity.class).setup().get();
        // Window focus sets off the close; 300 milliseconds of looper time is enough for it to be
        // finishing.
        wakeup.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(wakeup.isFinishing());
    }
}
