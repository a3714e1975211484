/*
 * Builds the title bar and side menu once in onCreate, then swaps screens through setFragment,
 * which replaces the fragment in frame_container and tags it with its screen number. That tag, the
 * screenTitles array and menuList all key on the same Constract numbers. showScreen uses them to
 * set the title and highlight the menu row, and onBackPressed reads the tag back after a pop.
 * Notice pushes arrive through onCreate or onNewIntent and are handled by openNotice. The notice
 * badge is recounted from the push table on resume and after notifications are cleared.
 */
package com.zalmenix.messageback;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmenix.messageback.addsetting.agreement.AgreementFragment;
import com.zalmenix.messageback.addsetting.alarmsetting.SettingAlarmFragment;
import com.zalmenix.messageback.addsetting.modechange.ModeChangeFragment;
import com.zalmenix.messageback.addsetting.restrict.RestrictFragment;
import com.zalmenix.messageback.addsetting.restricttime.RestrictTimeFragment;
import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.history.HistoryFragment;
import com.zalmenix.messageback.main.MainFragment;
import com.zalmenix.messageback.main.MainMenuAdapter;
import com.zalmenix.messageback.main.MainMenuParam;
import com.zalmenix.messageback.notice.NoticeDetailFragment;
import com.zalmenix.messageback.notice.NoticeFragment;
import com.zalmenix.messageback.params.PushParam;
import com.zalmenix.messageback.setting.SettingDetailFragment2;
import com.zalmenix.messageback.setting.SettingFragment;

import java.util.ArrayList;

/**
 * Hosts every screen after the login: a title bar, a side menu and one container whose fragment
 * is chosen by setFragment. A notice push opens it with the int extras "notice" and "NID".
 */
public class MainActivity extends AppCompatActivity implements MainFragment.OnFragmentInteractionListener,
        HistoryFragment.OnFragmentInteractionListener, SettingFragment.OnFragmentInteractionListener,
        SettingDetailFragment2.OnFragmentInteractionListener, NoticeFragment.OnFragmentInteractionListener,
        NoticeDetailFragment.OnFragmentInteractionListener, RestrictFragment.OnFragmentInteractionListener,
        RestrictTimeFragment.OnFragmentInteractionListener, SettingAlarmFragment.OnFragmentInteractionListener,
        AgreementFragment.OnFragmentInteractionListener, ModeChangeFragment.OnFragmentInteractionListener {

    private String TAG = MainActivity.class.getSimpleName();

    public enum Frag {
        MSG_MAIN(Constract.MSG_MAIN), MSG_HISTORY(Constract.MSG_HISTORY), MSG_SETTING(Constract.MSG_SETTING),
        MSG_ADD_SET(Constract.MSG_ADD_SET), MSG_NOTICE(Constract.MSG_NOTICE), MSG_SETTING_DETAIL(Constract.MSG_SETTING_DETAIL),
        MSG_ADD_SET_TIME(Constract.MSG_ADD_SET_TIME), MSG_RESTRICT(Constract.MSG_RESTRICT), MSG_RESTRICT_TIME(Constract.MSG_RESTRICT_TIME),
        MSG_RESTRICT2(Constract.MSG_RESTRICT2), MSG_NOTICE_DETAIL(Constract.MSG_NOTICE_DETAIL), MSG_ALARM_SET(Constract.MSG_ALARM_SET),
        MSG_AGREEMENT(Constract.MSG_AGREEMENT), MSG_SETTING_DETAIL2(Constract.MSG_SETTING_DETAIL2), MSG_MODE_CHANGE(Constract.MSG_MODE_CHANGE);

        private final int number;

        Frag(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    private Context mContext;
    private DrawerLayout drawer_main;
    private TextView txt_main_title;
    private ToggleButton toggle_main_switch;
    private String[] screenTitles;
    /**
     * The handler reads msg.arg1 as a position in this list, not as a screen number.
     */
    private ArrayList<MainMenuParam> menuList = new ArrayList<>();
    private MainMenuAdapter menuAdapter;

    /**
     * Menu taps arrive as HANDLE_SLIDE_MENU with the row position in arg1. The drawer closes
     * before the screen changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Constract.HANDLE_SLIDE_MENU == msg.what) {
                drawer_main.closeDrawer(GravityCompat.START);
                int screen = menuList.get(msg.arg1).getScreen();
                if (Constract.MSG_MAIN == screen) {
                    // The main fragment is never added to the back stack, so popping everything
                    // leaves it in the container. Only the title and highlight then need updating,
                    // and no second main fragment is created.
                    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    showScreen(Constract.MSG_MAIN);
                } else {
                    setFragment(screen, null);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // Titles are indexed by screen number, so the array needs an entry at every Constract
        // screen value that is used.
        screenTitles = getResources().getStringArray(R.array.array_screen_title);

        drawer_main = findViewById(R.id.drawer_main);
        txt_main_title = findViewById(R.id.txt_main_title);
        toggle_main_switch = findViewById(R.id.toggle_main_switch);
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_main.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // screens and icons are parallel arrays: entry i of each makes one menu row.
        int[] screens = {Constract.MSG_MAIN, Constract.MSG_HISTORY, Constract.MSG_SETTING, Constract.MSG_NOTICE,
                Constract.MSG_RESTRICT, Constract.MSG_RESTRICT_TIME, Constract.MSG_ALARM_SET, Constract.MSG_AGREEMENT,
                Constract.MSG_MODE_CHANGE};
        int[] icons = {R.drawable.menu_main, R.drawable.menu_history, R.drawable.menu_setting, R.drawable.menu_notice,
                R.drawable.menu_restrict, R.drawable.menu_restrict_time, R.drawable.menu_alarm, R.drawable.menu_agreement,
                R.drawable.menu_mode_change};
        for (int i = 0; i < screens.length; i++) {
            // The mode change entry is only offered to members whose login allowed it.
            if (Constract.MSG_MODE_CHANGE != screens[i] || 1 == PrefsUtil.getMobileCallMenu(mContext)) {
                // The title is looked up by screen number, not by i.
                menuList.add(new MainMenuParam(screens[i], screenTitles[screens[i]], icons[i]));
            }
        }
        RecyclerView list_menu = findViewById(R.id.list_menu);
        list_menu.setLayoutManager(new LinearLayoutManager(mContext));
        menuAdapter = new MainMenuAdapter(mContext, menuList, mHandler);
        list_menu.setAdapter(menuAdapter);

        // This runs only on a first creation. After a recreation, the fragment manager restores
        // the shown fragment and back stack; adding the main screen again would stack a duplicate,
        // and re-handling the start intent would open the notice again.
        if (savedInstanceState == null) {
            setFragment(Constract.MSG_MAIN, null);
            openNotice(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notice intent delivered to the running activity follows the same path as one received
        // at creation.
        openNotice(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this instance with GlobalApplication each time it comes to the front. It then
        // recounts the badge, because notice rows may have changed while the activity was hidden.
        GlobalApplication.setCurrentActivity(this);
        GlobalApplication.setMainActivity(this);
        updateNoticeBadge();
    }

    private void openNotice(Intent intent) {
        // Intents without the "notice" extra are ignored, and a missing NID becomes 0.
        if (intent != null && intent.hasExtra("notice")) {
            int nid = intent.getIntExtra("NID", 0);
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // If a notice detail is already shown, it reloads with the new id rather than stacking
            // a second detail on top.
            if (current instanceof NoticeDetailFragment) {
                ((NoticeDetailFragment) current).pushDataLoader(nid);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("NID", nid);
                setFragment(Constract.MSG_NOTICE_DETAIL, bundle);
            }
        }
    }

    /**
     * Shows the screen of that number with the bundle as its arguments. Every screen but the main
     * one goes on the back stack, so Back returns to the screen before.
     */
    public void setFragment(int number, Bundle bundle) {
        Fragment fragment;
        // Several numbers share a fragment: SETTING_DETAIL and SETTING_DETAIL2 both open
        // SettingDetailFragment2, and ADD_SET and RESTRICT both open RestrictFragment. Any
        // unlisted number, MSG_MAIN included, opens MainFragment.
        switch (number) {
            case Constract.MSG_HISTORY:
                fragment = new HistoryFragment();
                break;
            case Constract.MSG_SETTING:
                fragment = new SettingFragment();
                break;
            case Constract.MSG_SETTING_DETAIL:
            case Constract.MSG_SETTING_DETAIL2:
                fragment = new SettingDetailFragment2();
                break;
            case Constract.MSG_NOTICE:
                fragment = new NoticeFragment();
                break;
            case Constract.MSG_NOTICE_DETAIL:
                fragment = new NoticeDetailFragment();
                break;
            case Constract.MSG_ADD_SET:
            case Constract.MSG_RESTRICT:
                fragment = new RestrictFragment();
                break;
            case Constract.MSG_RESTRICT_TIME:
                fragment = new RestrictTimeFragment();
                break;
            case Constract.MSG_ALARM_SET:
                fragment = new SettingAlarmFragment();
                break;
            case Constract.MSG_AGREEMENT:
                fragment = new AgreementFragment();
                break;
            case Constract.MSG_MODE_CHANGE:
                fragment = new ModeChangeFragment();
                break;
            default:
                fragment = new MainFragment();
                break;
        }
        // A null bundle leaves the fragment without arguments.
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, String.valueOf(number));
        if (Constract.MSG_MAIN != number) {
            transaction.addToBackStack(null);
        }
        // The commit is carried out later, but the title and menu highlight are set from the
        // number straight away.
        transaction.commit();
        showScreen(number);
    }

    private void showScreen(int number) {
        // The number must lie inside screenTitles.
        setTitleCustom(screenTitles[number]);
        setMenuSelected(number);
    }

    public void setMenuSelected(int number) {
        for (MainMenuParam param : menuList) {
            // Only the rows for this screen get state 1. A screen with no menu row, such as notice
            // detail, leaves none highlighted.
            param.setState(param.getScreen() == number ? 1 : 0);
        }
        menuAdapter.notifyDataSetChanged();
    }

    public void setTitleCustom(String title) {
        txt_main_title.setText(title);
    }

    public void setMainSwitch(boolean isOn) {
        toggle_main_switch.setChecked(isOn);
    }

    public int getActionBarHeight() {
        // The title bar's measured height, which is 0 until layout has run.
        return findViewById(R.id.linear_title).getHeight();
    }

    public void clearNoticePushItem(int nid) {
        clearNoticePush(nid);
    }

    public void clearNoticePushAll() {
        // -1 matches every notice row in clearNoticePush.
        clearNoticePush(-1);
    }

    /**
     * Cancels the notification of each stored notice push (all of them for -1) and deletes its row.
     */
    private void clearNoticePush(int nid) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        DataBaseHelper db_helper = new DataBaseHelper(mContext);
        SQLiteDatabase db = db_helper.getWritableDatabase();
        for (PushParam param : db_helper.getPushList(db)) {
            // Only rows of push type "notice" are touched. With -1 every such row matches;
            // otherwise only the row whose seqno equals nid.
            if ("notice".equals(param.getPush_type()) && (-1 == nid || nid == param.getSeqno())) {
                manager.cancel((int) param.getNotifyId());
                db_helper.deletePushTable(db, param);
            }
        }
        db_helper.close();
        db.close();
        // Recounting after the deletions keeps the badge in line with the rows that remain.
        updateNoticeBadge();
    }

    private void updateNoticeBadge() {
        DataBaseHelper db_helper = new DataBaseHelper(mContext);
        SQLiteDatabase db = db_helper.getReadableDatabase();
        int count = 0;
        for (PushParam param : db_helper.getPushList(db)) {
            if ("notice".equals(param.getPush_type())) {
                count++;
            }
        }
        db_helper.close();
        db.close();
        // Only the notice row gets the count; the other rows keep theirs.
        for (MainMenuParam param : menuList) {
            if (Constract.MSG_NOTICE == param.getScreen()) {
                param.setNew_alarm(count);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the Back press for itself, so the screen stays as it is.
        if (drawer_main.isDrawerOpen(GravityCompat.START)) {
            drawer_main.closeDrawer(GravityCompat.START);
        } else {
            // Pops the back stack or, if nothing is on it, finishes the activity.
            super.onBackPressed();
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // Unless the activity is finishing, the numeric tag of the fragment now in the
            // container decides which title and highlight to show.
            if (!isFinishing() && current != null) {
                showScreen(Integer.parseInt(current.getTag()));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Screens ask through this activity, so the answer is handed on to the one shown.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
