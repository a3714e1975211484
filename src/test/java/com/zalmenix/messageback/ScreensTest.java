/*
 * Opens the screens reached from MainActivity's side menu against a fresh server in each test and
 * checks what they load from and save to it: notices, send history by type and period, blocked
 * numbers typed or taken from contacts and the call log, restriction time, alarms, terms and the
 * mode switch. Server data is seeded by editing the member's JSON before a screen opens, and what
 * a screen saves is read back from the same JSON. list finds a RecyclerView by id, and row forces
 * a layout so a row's view holder exists, then clicks a view inside it.
 */
package com.zalmenix.messageback;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmenix.messageback.addsetting.agreement.AgreementFragment;
import com.zalmenix.messageback.addsetting.alarmsetting.SettingAlarmFragment;
import com.zalmenix.messageback.addsetting.modechange.ModeChangeFragment;
import com.zalmenix.messageback.addsetting.restrict.ContactsActivity;
import com.zalmenix.messageback.addsetting.restricttime.RestrictTimeFragment;
import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.history.HistoryFragment;
import com.zalmenix.messageback.notice.NoticeDetailFragment;
import com.zalmenix.messageback.notice.NoticeFragment;
import com.zalmenix.messageback.params.PushParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the side menu opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns null when the id isn't in the activity's views, and throws ClassCastException when
     * the view there is not a RecyclerView.
     */
    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Before a layout the list has no view holders; measuring and laying it out 480 by 2000 pixels
     * binds the first rows. A position with no laid-out holder gives null and the click then
     * throws NullPointerException.
     */
    private static void row(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void noticesListAndOpenWithTheirBodyClearingTheirNotification() throws Exception {
        AppRun.server(true);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 777 and a push row pointing at it with seqno 3 are set up so that opening
        // notice 3 can be seen clearing both.
        notifications.notify(777, new Notification());
        PushParam push = new PushParam();
        push.setNotifyId(777);
        push.setSeqno(3);
        push.setPush_type("notice");
        DataBaseHelper helper = new DataBaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.insertPushTable(db, push);
        db.close();

        MainActivity main = MainScreenTest.main();
        main.setFragment(Constract.MSG_NOTICE, null);
        // The wait needs the notice list showing and three notices from the server; row 0 is then
        // the notice opened next.
        AppRun.until("the notices", () -> MainScreenTest.shown(main) instanceof NoticeFragment && list(main, R.id.list_notice).getAdapter().getItemCount() == 3);
        row(list(main, R.id.list_notice), 0, R.id.linear_content);
        AppRun.until("the notice", () -> MainScreenTest.shown(main) instanceof NoticeDetailFragment
                && "사진 3장 발송 지원".equals(((TextView) main.findViewById(R.id.txt_title)).getText().toString()));
        // The notice's date shows with dots between year, month and day.
        assertEquals("2026.12.12", ((TextView) main.findViewById(R.id.txt_date)).getText().toString());
        // The body is loaded into the WebView as data, not from a URL, so the shadow's last load
        // data holds its text.
        assertTrue(shadowOf((android.webkit.WebView) main.findViewById(R.id.web_browser)).getLastLoadData().data.contains("사진을 3장까지"));
        // Opening the notice cancelled notification 777 and deleted its push row, leaving the
        // table empty.
        assertEquals(0, shadowOf(notifications).size());
        db = helper.getReadableDatabase();
        assertTrue(helper.getPushList(db).isEmpty());
        db.close();
    }

    @Test
    public void historyListsTheReportedSendsOfATypeAndPeriod() throws Exception {
        AppServer server = AppRun.server(true);
        // Dates are written in the server's send_date form, year-month-day then time of day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar old = Calendar.getInstance();
        // Forty days back falls outside today but inside three months, which is what separates the
        // last two counts below.
        old.add(Calendar.DATE, -40);
        JSONArray history = server.member(AppRun.MID).getJSONArray("history");
        // Three sends: id 1, type 0, today, succeeded; id 2, type 2, today, failed, no name; id 3,
        // type 2, forty days ago, succeeded. The default view lists only id 1, the missed toggle
        // lists only id 2, and widening it to three months lists ids 2 and 3, so the counts go 1,
        // 1, 2.
        history.put(new JSONObject().put("send_id", 1).put("send_num", "01011112222").put("send_type", 0).put("send_result", 1).put("send_name", "Kim").put("send_date", format.format(Calendar.getInstance().getTime())));
        history.put(new JSONObject().put("send_id", 2).put("send_num", "01033334444").put("send_type", 2).put("send_result", 0).put("send_name", "").put("send_date", format.format(Calendar.getInstance().getTime())));
        history.put(new JSONObject().put("send_id", 3).put("send_num", "01055556666").put("send_type", 2).put("send_result", 1).put("send_name", "Park").put("send_date", format.format(old.getTime())));

        MainActivity main = MainScreenTest.main();
        main.findViewById(R.id.imgbtn_history).performClick();
        AppRun.until("today's received-call sends", () -> MainScreenTest.shown(main) instanceof HistoryFragment && list(main, R.id.list_history).getAdapter().getItemCount() == 1);
        RecyclerView sends = list(main, R.id.list_history);
        main.findViewById(R.id.toggle_missed).performClick();
        AppRun.until("today's missed-call sends", () -> sends.getAdapter().getItemCount() == 1);
        main.findViewById(R.id.imgbtn_month3).performClick();
        AppRun.until("three months of missed-call sends", () -> sends.getAdapter().getItemCount() == 2);
        sends.measure(0, 0);
        sends.layout(0, 0, 480, 2000);
        // The first row of the three-month list is the failed send, id 2, whose result reads as a
        // failed missed-call send.
        TextView result = (TextView) sends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_result);
        assertEquals("부재중전화/메시지 발송 실패", result.getText().toString());
    }

    @Test
    public void blockedNumbersAreAddedByHandAndFromContactsAndCallLogListedAndReleased() throws Exception {
        AppServer server = AppRun.server(true);
        // One contact, Choi, with a mobile number written with dashes, is served for the contacts
        // authority.
        HostRows.serve(ContactsContract.AUTHORITY, new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                new Object[]{"Choi", "010-7777-8888", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        // One missed call with no cached name; its number, without dashes, is stored as the
        // blocked number's restrict_num.
        HostRows.serve(CallLog.AUTHORITY, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE}, new Object[]{1, "01066665555", CallLog.Calls.MISSED_TYPE, null, System.currentTimeMillis()});
        MainActivity main = MainScreenTest.main();
        main.findViewById(R.id.imgbtn_add_set).performClick();
        // The empty-list text showing means the blocked numbers loaded and there are none yet.
        AppRun.until("the blocked numbers", () -> ((TextView) main.findViewById(R.id.txt_empty)).isShown());
        // The typed-number panel is open as the screen opens.
        assertTrue(main.findViewById(R.id.edt_phone01).getHeight() > 0);
        assertTrue(main.findViewById(R.id.btn_restrict_add).getHeight() > 0);

        ((EditText) main.findViewById(R.id.edt_phone01)).setText("010");
        ((EditText) main.findViewById(R.id.edt_phone02)).setText("2222");
        ((EditText) main.findViewById(R.id.edt_phone03)).setText("3333");
        // The three fields are taken as one number, so one row appears.
        main.findViewById(R.id.btn_restrict_add).performClick();
        RecyclerView blocked = list(main, R.id.list_restrict);
        AppRun.until("the typed number listed", () -> blocked.getAdapter().getItemCount() == 1);

        // Each button opens ContactsActivity for a result; the test builds it from the same
        // intent, checks every entry with btn_all_check and submits with btn_all_release, waits
        // for the added dialog and the picker to finish, then hands MainActivity a cancelled
        // result with no data.
        for (int button : new int[]{R.id.btn_get_contacts, R.id.btn_get_call_history}) {
            main.findViewById(button).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            ContactsActivity contacts = org.robolectric.Robolectric.buildActivity(ContactsActivity.class, pick.intent).setup().get();
            RecyclerView found = list(contacts, R.id.list_contacts);
            AppRun.until("the phone's entries", () -> found.getAdapter().getItemCount() == 1);
            contacts.findViewById(R.id.btn_all_check).performClick();
            contacts.findViewById(R.id.btn_all_release).performClick();
            AppRun.until("the added dialog", () -> "제한번호 등록이 완료 되었습니다.".equals(AppRun.dialogMessage()));
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            AppRun.until("the picker to close", contacts::isFinishing);
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        }
        // Typed, contact and call-log numbers give three; on the server they sit in that order, so
        // the contact's name is at index 1 and the call-log number at index 2.
        AppRun.until("three blocked numbers", () -> blocked.getAdapter().getItemCount() == 3);
        JSONArray stored = server.member(AppRun.MID).getJSONArray("restricts");
        assertEquals("Choi", stored.getJSONObject(1).getString("restrict_name"));
        assertEquals("01066665555", stored.getJSONObject(2).getString("restrict_num"));

        // Releasing row 0 removes a number on the server first, then from the list, taking both
        // from three to two.
        row(blocked, 0, R.id.btn_restrict_release);
        AppRun.until("the release on the server", () -> server.member(AppRun.MID).getJSONArray("restricts").length() == 2);
        AppRun.until("two listed", () -> blocked.getAdapter().getItemCount() == 2);
    }

    @Test
    public void restrictionTimeAlarmsTermsAndModeChangeLoadAndSave() throws Exception {
        AppServer server = AppRun.server(true);
        JSONObject member = server.member(AppRun.MID);
        MainActivity main = MainScreenTest.main();

        main.setFragment(Constract.MSG_RESTRICT_TIME, null);
        TextView cycle = (TextView) main.findViewById(R.id.txt_cycle);
        // The restriction time loads a one-week cycle, a count of three and an afternoon end time.
        AppRun.until("the restriction time", () -> MainScreenTest.shown(main) instanceof RestrictTimeFragment
                && "1주일".equals(((TextView) main.findViewById(R.id.txt_cycle)).getText().toString()));
        assertEquals("3회", ((TextView) main.findViewById(R.id.txt_cnt)).getText().toString());
        assertEquals("오후", ((TextView) main.findViewById(R.id.txt_end_am_pm)).getText().toString());
        main.findViewById(R.id.toggle_all_day).performClick();
        // Switching to all day saves all_day as 1 and leaves cycle 1 and the end time as
        // afternoon, hour and minute joined by commas.
        AppRun.until("all day saved", () -> 1 == member.getJSONObject("restrictTime").getInt("all_day"));
        assertEquals(1, member.getJSONObject("restrictTime").getInt("cycle"));
        assertEquals("오후,06,00", member.getJSONObject("restrictTime").getString("end_time"));

        main.setFragment(Constract.MSG_ALARM_SET, null);
        // The alarms load with the notice alarm on; turning it off saves notice_alarm 0 and leaves
        // msg_result_alarm at 1.
        AppRun.until("the alarms", () -> MainScreenTest.shown(main) instanceof SettingAlarmFragment
                && ((ToggleButton) main.findViewById(R.id.toggle_switch_noti)).isChecked());
        main.findViewById(R.id.toggle_switch_noti).performClick();
        AppRun.until("the notice alarm off", () -> 0 == member.getJSONObject("push").getInt("notice_alarm"));
        assertEquals(1, member.getJSONObject("push").getInt("msg_result_alarm"));

        main.setFragment(Constract.MSG_AGREEMENT, null);
        // The terms text is loaded and starts at its first article.
        AppRun.until("the terms", () -> MainScreenTest.shown(main) instanceof AgreementFragment
                && ((TextView) main.findViewById(R.id.txt_service)).getText().toString().startsWith("제1조"));

        main.setFragment(Constract.MSG_MODE_CHANGE, null);
        AppRun.until("the mode", () -> MainScreenTest.shown(main) instanceof ModeChangeFragment);
        // The mode starts off on this member; one click saves mobile_call as 1.
        assertFalse(((ToggleButton) main.findViewById(R.id.toggle_mode_change)).isChecked());
        main.findViewById(R.id.toggle_mode_change).performClick();
        AppRun.until("the mode saved", () -> 1 == member.getInt("mobile_call"));

        com.zalmenix.messageback.database.PrefsUtil.setMID(main, "M9999"); // a member the server doesn't know refuses the change
        main.findViewById(R.id.toggle_mode_change).performClick();
        // The server refuses the unknown member and a dialog appears.
        AppRun.until("the refusal", () -> AppRun.dialogMessage() != null);
        // After the refusal the switch still shows on and the server still holds mobile_call 1 for
        // the real member.
        assertTrue(((ToggleButton) main.findViewById(R.id.toggle_mode_change)).isChecked());
        assertEquals(1, member.getInt("mobile_call"));
    }

    @Test
    public void aBlockedNumberWhoseNameHoldsTheWordPageIsListed() throws Exception {
        AppServer server = AppRun.server(true);
        // A blocked number named Page Kim is put on the server before the screen opens.
        server.member(AppRun.MID).getJSONArray("restricts").put(new JSONObject().put("restrict_id", 1)
                .put("restrict_num", "01022223333").put("restrict_name", "Page Kim").put("restrict_date", "2026-12-01"));
        MainActivity main = MainScreenTest.main();
        main.findViewById(R.id.imgbtn_add_set).performClick();
        // list may return null until the screen's views exist, so the wait checks for null before
        // reading the adapter; one row must appear.
        AppRun.until("the blocked number", () -> list(main, R.id.list_restrict) != null
                && list(main, R.id.list_restrict).getAdapter().getItemCount() == 1);
    }
}
