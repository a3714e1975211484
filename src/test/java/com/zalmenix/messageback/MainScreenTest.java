package com.zalmenix.messageback;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenix.messageback.addsetting.restrict.RestrictFragment;
import com.zalmenix.messageback.history.HistoryActivity;
import com.zalmenix.messageback.history.HistoryFragment;
import com.zalmenix.messageback.main.MainPagerItem;
import com.zalmenix.messageback.setting.SettingFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Returns the fragment currently in the frame container, or null when none is attached.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = (TextView) main.findViewById(R.id.txt_send_cnt);
        // The count's text begins with the cumulative label only once the server's data arrives,
        // so that is the sign the screen has loaded.
        AppRun.until("the main screen's data", () -> count.getText().toString().startsWith("누적"));
        return main;
    }

    @Test
    public void theMainScreenShowsTheMembersDataAndItsFourMessages() throws Exception {
        AppServer server = AppRun.server(true);
        // One history entry dated now gives the screen one cumulative send to count.
        server.member(AppRun.MID).getJSONArray("history").put(new JSONObject().put("send_id", 1).put("send_num", "01099998888")
                .put("send_type", 2).put("send_result", 1).put("send_name", "Lee")
                .put("send_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        MainActivity main = main();
        assertEquals("누적 발송메시지 : 1건", ((TextView) main.findViewById(R.id.txt_send_cnt)).getText().toString());
        assertEquals("셋팅일자 : 2026.12.01", ((TextView) main.findViewById(R.id.txt_set_date)).getText().toString());
        assertEquals("사진 3장 발송 지원", ((TextView) main.findViewById(R.id.txt_recebtly_notice)).getText().toString());
        assertTrue(((android.widget.ToggleButton) main.findViewById(R.id.toggle_main_switch)).isChecked());

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_main);
        // The pager holds four pages, and its first child carries the first message's text and,
        // once loaded, its picture.
        assertEquals(4, pager.getAdapter().getCount());
        MainPagerItem first = (MainPagerItem) pager.getChildAt(0);
        assertEquals("전화 주셔서 감사합니다.", ((TextView) first.findViewById(R.id.txt_contents)).getText().toString());
        ImageView picture = (ImageView) first.findViewById(R.id.img_msg_pic);
        // The picture loads after the text, so the test waits for a bitmap rather than reading the
        // drawable at once.
        AppRun.until("the first page's picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        // The auto-send button flips the shown type's switch on the server.
        assertTrue(main.findViewById(R.id.imgbtn_auto_send).isSelected());
        main.findViewById(R.id.imgbtn_auto_send).performClick();
        AppRun.until("the switch to turn off", () -> !main.findViewById(R.id.imgbtn_auto_send).isSelected());
        // The flip reaches the server: set 0's ms_on_off is now 0.
        assertEquals(0, server.member(AppRun.MID).getJSONArray("msgSets").getJSONObject(0).getInt("ms_on_off"));

        // The recent-history row opens the last sends.
        main.findViewById(R.id.relative_recently_history).performClick();
        HistoryActivity history = AppRun.next(main, HistoryActivity.class);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.list_history);
        AppRun.until("the last sends", () -> list.getAdapter().getItemCount() == 1);
        // The header stands where the row was, and the send is laid out whole below it.
        View row = main.findViewById(R.id.relative_recently_history);
        View header = history.findViewById(R.id.relative_recently_history);
        AppRun.until("the send laid out", () -> list.getChildCount() == 1);
        // Positions are compared by their y coordinate, which is index 1 of each pair.
        int[] rowAt = new int[2], headerAt = new int[2], sendAt = new int[2];
        row.getLocationOnScreen(rowAt);
        header.getLocationOnScreen(headerAt);
        View send = list.getChildAt(0);
        send.getLocationOnScreen(sendAt);
        assertEquals(rowAt[1], headerAt[1]);
        assertEquals(row.getHeight(), header.getHeight());
        // The send starts at or below the header's bottom edge, and its visible rectangle is as
        // tall as the view, so no part of it is clipped.
        assertTrue(sendAt[1] >= headerAt[1] + header.getHeight());
        Rect shown = new Rect();
        assertTrue(send.getGlobalVisibleRect(shown));
        assertEquals(send.getHeight(), shown.height());
        assertTrue(((TextView) send.findViewById(R.id.txt_phone)).getHeight() > 0);
        // Tapping the header closes the history screen.
        header.performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void theButtonsOpenHistorySettingsAndAddSettingsAndBackReturns() throws Exception {
        AppRun.server(true);
        MainActivity main = main();
        int[] buttons = {R.id.imgbtn_history, R.id.imgbtn_setting, R.id.imgbtn_add_set};
        Class<?>[] screens = {HistoryFragment.class, SettingFragment.class, RestrictFragment.class};
        String[] titles = {"발송내역", "메시지 설정", "부가설정"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // A condition that is true at once gives the looper and services one round, so the
            // fragment switch completes.
            AppRun.until(titles[i], () -> true);
            assertTrue(screens[i].isInstance(shown(main)));
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.txt_main_title)).getText().toString());
            // Back from each fragment returns to MainFragment and the main title before the next
            // button is tried.
            main.onBackPressed();
            AppRun.until("the main screen again", () -> shown(main) instanceof com.zalmenix.messageback.main.MainFragment);
            assertEquals("메시지백", ((TextView) main.findViewById(R.id.txt_main_title)).getText().toString());
        }
        // Back on the main fragment finishes the activity, while the fragment stays attached.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(shown(main) == null);
    }
}
