package com.zalmenix.messageback;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.AppServer;
import standin.Mmsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a call: the caller gets the message set for that call type. */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {

    /**
     * Every served call-log row and every broadcast uses this number, so rows, sends and reports
     * can be matched to it.
     */
    static final String CALLER = "01099998888";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
    }

    /** The phone's call log holds one call from the caller: its type, length and name. */
    static void callLog(int type, int seconds) {
        // The date is set that many seconds before now, so a 12-second call ends at the present
        // moment; the duration column carries the same count.
        HostRows.serve(CallLog.AUTHORITY, new String[]{"number", "type", "date", "duration", "name"},
                new Object[]{CALLER, type, System.currentTimeMillis() - seconds * 1000L, seconds, "Kim"});
    }

    /** The phone's call-state broadcasts for one call from the caller. */
    void call(String... states) {
        for (String state : states) {
            // Each state goes out as its own broadcast, and the main looper is idled after it, so
            // the receiver handles the states in order.
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, CALLER));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advancing the looper clock by 1.6 seconds runs any main-thread task scheduled within
        // that span after the last state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /**
     * Opens the app's database afresh for each lookup and returns the caller's row for the type,
     * or null when there is none.
     */
    static MsgParam row(String type) {
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getReadableDatabase();
        MsgParam row = helper.getMsgParamForNum(db, CALLER, type);
        db.close();
        return row;
    }

    static void state(String type, String state) throws Exception {
        // Polls through AppRun.until, which also runs started services, until the row exists in
        // that state; otherwise the test fails at the time limit.
        AppRun.until("the row to end " + state, () -> row(type) != null && state.equals(row(type).getMsg_state()));
    }

    @Test
    public void anAnsweredCallOfTenSecondsGetsTheReceivedCallMessage() throws Exception {
        // Twelve seconds clears the ten named in the test, where the next test's five seconds does
        // not.
        callLog(CallLog.Calls.INCOMING_TYPE, 12);
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        state("0", MsgParam.SEND_COMPLETED);

        Mmsc.Received sent = server.mmsc.received.get(0);
        // The recipient is the caller's number with the PLMN address suffix, and the first part is
        // the picture, ahead of the text.
        assertEquals(CALLER + "/TYPE=PLMN", sent.to.get(0));
        assertEquals("image/png", sent.parts.get(0).contentType);
        assertEquals("전화 주셔서 감사합니다.", new String(sent.parts.get(1).data, "UTF-8"));
        JSONArray history = server.member(AppRun.MID).getJSONArray("history");
        // The report reaches the server only after the send, so the test waits for the history
        // entry instead of reading it at once.
        AppRun.until("the report", () -> history.length() == 1);
        assertEquals(CALLER, history.getJSONObject(0).getString("send_num"));
        assertEquals(0, history.getJSONObject(0).getInt("send_type"));
        assertEquals(1, history.getJSONObject(0).getInt("send_result"));
    }

    @Test
    public void aMissedCallSendsTheMissedCallMessageAndAShortCallSendsNothing() throws Exception {
        callLog(CallLog.Calls.MISSED_TYPE, 0);
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        state("2", MsgParam.SEND_COMPLETED);
        assertEquals("지금은 전화를 받을 수 없습니다. 곧 연락드리겠습니다.", new String(server.mmsc.received.get(0).parts.get(1).data, "UTF-8"));

        callLog(CallLog.Calls.INCOMING_TYPE, 5);
        Thread.sleep(600); // the receiver takes one call end per half second
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        // A condition that is true at once still gives the looper and services one round.
        AppRun.until("a moment", () -> true);
        // An empty stored number, no type "0" row and still only one send show that the short call
        // was dropped.
        assertEquals("", com.zalmenix.messageback.database.PrefsUtil.getCatchPhone01(app));
        assertNull(row("0"));
        assertEquals(1, server.mmsc.received.size());
    }

    @Test
    public void withoutTheCallLogTheRungTypeIsUsedAndAnEmptyMessageSendsNothing() throws Exception {
        // With the call log denied, the type comes from the states alone: ringing then idle yields
        // the missed type "2".
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_CALL_LOG);
        // With MsgOn_Off at 0 the stored message comes back empty, as checked below, and the row
        // ends failed with nothing sent.
        server.member(AppRun.MID).put("MsgOn_Off", 0);
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        state("2", MsgParam.SEND_FAIL);
        assertEquals("", row("2").getMmsMessage());

        Thread.sleep(600); // the receiver takes one call end per half second
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        state("0", MsgParam.SEND_FAIL);
        assertNull(row("1"));
        assertTrue(server.mmsc.received.isEmpty());
    }

    @Test
    public void withNoActiveNetworkTheSendFailsAndTheNextCallStillSends() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        // With no active network the send fails, and the report still reaches the server with the
        // reason text checked below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile); // the app's requests still go out
        callLog(CallLog.Calls.MISSED_TYPE, 0);
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        state("2", MsgParam.SEND_FAIL);
        JSONArray history = server.member(AppRun.MID).getJSONArray("history");
        AppRun.until("the failure's report", () -> history.length() == 1);
        assertEquals("No Active Network", history.getJSONObject(0).getString("result_txt"));

        // Restoring the active network before the second call shows that the earlier failure
        // leaves nothing that blocks the next send.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        callLog(CallLog.Calls.INCOMING_TYPE, 12);
        Thread.sleep(600); // the receiver takes one call end per half second
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        state("0", MsgParam.SEND_COMPLETED);
        assertEquals(1, server.mmsc.received.size());
    }

    @Test
    public void aPictureThatCantBeFetchedFailsTheSend() throws Exception {
        server.member(AppRun.MID).getJSONArray("msgSets").getJSONObject(2).getJSONArray("images").put("gone.png");
        callLog(CallLog.Calls.MISSED_TYPE, 0);
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        state("2", MsgParam.SEND_FAIL);
        JSONArray history = server.member(AppRun.MID).getJSONArray("history");
        AppRun.until("the failure's report", () -> history.length() == 1);
        assertEquals(0, history.getJSONObject(0).getInt("send_result"));
        assertTrue(server.mmsc.received.isEmpty());
    }

    /** A missed call while the missed-call switch is off: the popup that asks first. */
    private PopupActivity askFirst() throws Exception {
        // Setting ms_on_off to 0 on the missed-call set (index 2) makes the row stop at POP_START
        // and starts PopupActivity instead of sending.
        server.member(AppRun.MID).getJSONArray("msgSets").getJSONObject(2).put("ms_on_off", 0);
        callLog(CallLog.Calls.MISSED_TYPE, 0);
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        state("2", MsgParam.POP_START);
        // The popup's intent is taken from the application's started activities and built by hand,
        // so the test holds the real instance.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(PopupActivity.class, ask).setup().get();
    }

    @Test
    public void withTheTypesSwitchOffThePopupAsksFirst() throws Exception {
        PopupActivity popup = askFirst();
        assertEquals("Kim", ((TextView) popup.findViewById(R.id.txt_sendto)).getText().toString());
        assertEquals("부재중전화", ((TextView) popup.findViewById(R.id.txt_type)).getText().toString());
        popup.findViewById(R.id.imgbtn_send).performClick();
        state("2", MsgParam.SEND_COMPLETED);
        assertEquals(1, server.mmsc.received.size());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void thePopupsDontSendAndItsTimeoutSendNothing() throws Exception {
        PopupActivity popup = askFirst();
        popup.findViewById(R.id.imgbtn_not_send).performClick();
        assertEquals(MsgParam.SEND_FAIL, row("2").getMsg_state());

        Thread.sleep(600); // the receiver takes one call end per half second
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        state("2", MsgParam.POP_START);
        // The popup is built but left alone; 36 seconds of looper time pass its timeout, which
        // ends the row in SEND_FAIL.
        Robolectric.buildActivity(PopupActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertEquals(MsgParam.SEND_FAIL, row("2").getMsg_state());
        AppRun.until("a moment", () -> true);
        assertTrue(server.mmsc.received.isEmpty());
    }
}
