/*
 * Exercises the message settings screen: the on/off switch of each message type, the detail screen
 * of one type with its text, times, copies to other types and an album picture, and the refused
 * type's rest switch. settings opens SettingFragment and waits until the incoming type's switch
 * shows on, and open clicks a type's row and waits for SettingDetailFragment2 with its text filled
 * in. The member's msgSets are read by position: the incoming row saves to index 0, outgoing to 1,
 * refused to 3, and the copy made by toggle_copy_missed lands at 2.
 */
package com.zalmenix.messageback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmenix.messageback.setting.SettingDetailFragment2;
import com.zalmenix.messageback.setting.SettingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static MainActivity settings(AppServer server) throws Exception {
        MainActivity main = MainScreenTest.main();
        main.findViewById(R.id.imgbtn_setting).performClick();
        AppRun.until("the message settings", () -> MainScreenTest.shown(main) instanceof SettingFragment
                && ((ToggleButton) main.findViewById(R.id.setting_item_incomming).findViewById(R.id.toggle_switch)).isChecked());
        return main;
    }

    private static SettingDetailFragment2 open(MainActivity main, int row) throws Exception {
        main.findViewById(row).findViewById(R.id.linear_setting).performClick();
        AppRun.until("the type's setting", () -> MainScreenTest.shown(main) instanceof SettingDetailFragment2
                && ((EditText) main.findViewById(R.id.edt_contents)).length() > 0);
        return (SettingDetailFragment2) MainScreenTest.shown(main);
    }

    @Test
    public void theFourSwitchesLoadAndChangeOnTheServer() throws Exception {
        AppServer server = AppRun.server(true);
        MainActivity main = settings(server);
        // The refused type loads switched off and the outgoing type on; each click is saved to the
        // server at once, with no save button.
        ToggleButton refused = (ToggleButton) main.findViewById(R.id.setting_item_refused).findViewById(R.id.toggle_switch);
        assertFalse(refused.isChecked());
        ToggleButton outgoing = (ToggleButton) main.findViewById(R.id.setting_item_outgoing).findViewById(R.id.toggle_switch);
        outgoing.performClick();
        JSONArray sets = server.member(AppRun.MID).getJSONArray("msgSets");
        AppRun.until("the outgoing switch off on the server", () -> 0 == sets.getJSONObject(1).getInt("ms_on_off"));
        refused.performClick();
        AppRun.until("the refused switch on on the server", () -> 1 == sets.getJSONObject(3).getInt("ms_on_off"));
    }

    @Test
    public void aTypesSettingSavesTextTimesAndAnAddedPictureAndShowsThemAgain() throws Exception {
        AppServer server = AppRun.server(true);
        // CAMERA is granted to the application before the picture slot is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = settings(server);
        open(main, R.id.setting_item_incomming);
        assertEquals("받는전화", ((TextView) main.findViewById(R.id.txt_main_title)).getText().toString());
        assertEquals("전화 주셔서 감사합니다.", ((EditText) main.findViewById(R.id.edt_contents)).getText().toString());
        // The start time loads as morning and the end time as 06:00.
        assertEquals("오전", ((TextView) main.findViewById(R.id.txt_start_am_pm)).getText().toString());
        assertEquals("06:00", ((TextView) main.findViewById(R.id.txt_end_time)).getText().toString());

        ((EditText) main.findViewById(R.id.edt_contents)).setText("방금 통화 감사합니다.");
        // all_day is toggled from on to off, which the save below stores as 0, and
        // toggle_copy_missed sends the same text to index 2.
        main.findViewById(R.id.toggle_all_day).performClick();
        main.findViewById(R.id.toggle_copy_missed).performClick();

        // A picture from the album goes into the second slot.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 by 30 PNG written to the cache directory is the file the album pick returns.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        main.findViewById(R.id.frame_add_thumb02).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.until("the album", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick returns RESULT_OK with the file's URI as its data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        main.findViewById(R.id.btn_all_save).performClick();
        AppRun.until("the save and the way back", () -> MainScreenTest.shown(main) instanceof SettingFragment);

        JSONObject saved = server.member(AppRun.MID).getJSONArray("msgSets").getJSONObject(0);
        assertEquals("방금 통화 감사합니다.", saved.getString("msg_contents"));
        assertEquals(0, saved.getInt("all_day"));
        // Slot 0 keeps the type's existing picture and slot 1 holds the picked file.
        assertEquals("pic_incomming.png", saved.getJSONArray("images").getString(0));
        assertTrue(saved.getJSONArray("images").getString(1).endsWith("album.png"));
        assertEquals("방금 통화 감사합니다.", server.member(AppRun.MID).getJSONArray("msgSets").getJSONObject(2).getString("msg_contents"));

        open(main, R.id.setting_item_incomming);
        assertEquals("방금 통화 감사합니다.", ((EditText) main.findViewById(R.id.edt_contents)).getText().toString());
        // Reopening the type shows the saved text and all day off, so the detail screen reads back
        // what was saved.
        assertFalse(((ToggleButton) main.findViewById(R.id.toggle_all_day)).isChecked());
    }

    @Test
    public void theRefusedTypesRestSwitchSavesAndItsCopyOpensAsATimedType() throws Exception {
        AppServer server = AppRun.server(true);
        MainActivity main = settings(server);
        open(main, R.id.setting_item_refused);
        ToggleButton rest = (ToggleButton) main.findViewById(R.id.toggle_rest_on_off);
        // Only the refused type's detail screen shows this section, where the rest switch is.
        assertTrue(main.findViewById(R.id.linear_refused).isShown());
        rest.performClick();
        JSONArray sets = server.member(AppRun.MID).getJSONArray("msgSets");
        // The rest switch is saved on its own click, to index 3.
        AppRun.until("the rest switch on the server", () -> 1 == sets.getJSONObject(3).getInt("rest_on_off"));

        // Copying to outgoing writes the refused text and the start time, marker, hour and minute
        // joined by commas, into index 1.
        main.findViewById(R.id.toggle_copy_outgoing).performClick();
        main.findViewById(R.id.btn_all_save).performClick();
        AppRun.until("the save and the way back", () -> MainScreenTest.shown(main) instanceof SettingFragment);
        assertEquals("지금은 통화할 수 없습니다.", sets.getJSONObject(1).getString("msg_contents"));
        assertEquals("AM,09,00", sets.getJSONObject(1).getString("start_time"));
        open(main, R.id.setting_item_outgoing);
        // Reopening outgoing shows that copied time split into a morning label and 09:00, with the
        // end at 06:00.
        assertEquals("오전", ((TextView) main.findViewById(R.id.txt_start_am_pm)).getText().toString());
        assertEquals("09:00", ((TextView) main.findViewById(R.id.txt_start_time)).getText().toString());
        assertEquals("06:00", ((TextView) main.findViewById(R.id.txt_end_time)).getText().toString());
    }
}
