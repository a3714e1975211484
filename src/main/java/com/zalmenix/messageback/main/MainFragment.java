/*
 * Runs the app's main screen. It shows a pager of per-mode message settings with four mode toggles
 * kept in step with it, a summary of the last setup date and total sent count, an optional latest
 * notice, and buttons that open other screens. initView wires the views and calls requestMain. The
 * server reply arrives in onSuccess, which dispatches by action type either to responseMain, which
 * builds MainData and fills or refreshes the pager, or to responsePartAlarmSwitch. The auto-send
 * button sends an on/off request for the current page, and local state flips only after a
 * successful reply. The page listener and both response handlers read mMainData, which exists only
 * after the first main reply.
 */
package com.zalmenix.messageback.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalmenix.messageback.MainActivity;
import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.history.HistoryActivity;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the success and failure listener for every NetworkCommand
 * it starts, so all view clicks and server replies pass through onClick, onSuccess and onFail.
 */
public class MainFragment extends Fragment implements View.OnClickListener, NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {
    private String TAG = MainFragment.class.getSimpleName();

    /**
     * Set in onAttach from the host context and cleared in onDetach; onButtonPressed does nothing
     * while it is null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The host activity, taken in initView; it is cast to MainActivity for navigation, so the
     * fragment depends on being hosted by that activity.
     */
    private Context mContext;

    /**
     * Created on the first successful main reply and reused afterwards, so later replies only
     * update its data.
     */
    private MainPagerAdapter pagerAdapter;

    private TextView txt_recebtly_notice;

    private TextView txt_send_cnt;
    private TextView txt_set_date;

    private ViewPager pager_main;
    private TextView txt_mode;

    private RelativeLayout relative_recently_history;

    /**
     * Holds the four mode toggles in page order (incoming, outgoing, missed, refused), so index i
     * matches pager page i and MODE_TYPE[i].
     */
    private ArrayList<ToggleButton> modeToggle;

    private ImageButton imgbtn_auto_send;
    private ImageButton imgbtn_history;
    private ImageButton imgbtn_setting;
    private ImageButton imgbtn_add_set;

    private ImageView img_history_arrow;

    /**
     * Labels shown in txt_mode, replaced in initView with the array_type resource and indexed by
     * page position.
     */
    private String[] MODE_TYPE = new String[4];
    /**
     * Page index chosen by the last toggle click, from 0 to 3.
     */
    private int currentMode = 0;

    /**
     * Parsed result of the latest main reply; null until the first one arrives, and read by the
     * page listener and the on/off reply handler.
     */
    private MainData mMainData;

    /**
     * Receives clicks from the pager adapter, which is given this handler in responseMain. For a
     * page click, arg1 is the page index used to pick the SET_MODE label from array_mode before
     * the activity switches to the setting detail screen.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constract.HANDLE_MAIN_PAGER_CLICK:
                    String[] type = mContext.getResources().getStringArray(R.array.array_mode);
                    Bundle bundle = new Bundle();
                    bundle.putString("SET_MODE", type[msg.arg1]);
                    // Lollipop and later open the MSG_SETTING_DETAIL screen and older versions the
                    // MSG_SETTING_DETAIL2 screen; both get the same bundle.
                    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                        ((MainActivity) getActivity()).setMenuSelected(MainActivity.Frag.MSG_SETTING_DETAIL.getNumber());
                        ((MainActivity) mContext).setFragment(MainActivity.Frag.MSG_SETTING_DETAIL.getNumber(), bundle);
                    } else {
                        ((MainActivity) getActivity()).setMenuSelected(MainActivity.Frag.MSG_SETTING_DETAIL2.getNumber());
                        ((MainActivity) mContext).setFragment(MainActivity.Frag.MSG_SETTING_DETAIL2.getNumber(), bundle);
                    }
                    break;
            }
        }
    };


    public MainFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.e(TAG, "onCreate()");
    }

    /**
     * Inflates the layout and hands it to initView, which also starts the first server request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        QLog.e(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        QLog.e(TAG, "onResume()");
    }

    /**
     * Throws a RuntimeException when the host does not implement OnFragmentInteractionListener, so
     * mListener is non-null between attach and detach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        QLog.e(TAG, "onAttach()");
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        QLog.e(TAG, "onDetach()");
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_recently_history:
                Rect rect = new Rect();
                int location[] = new int[2];

                txt_recebtly_notice.getLocationOnScreen(location);
                relative_recently_history.getLocalVisibleRect(rect);
                Intent historyIntent = new Intent(mContext, HistoryActivity.class);

                // The history screen gets a top margin equal to the action bar height plus the
                // notice's measured height, and the visible height of this row; for example, a 56
                // px bar and a 40 px notice give MarginTop 96.
                int marginTop = ((MainActivity)mContext).getActionBarHeight() + txt_recebtly_notice.getMeasuredHeight();
                historyIntent.putExtra("MarginTop", marginTop);
                historyIntent.putExtra("BtnHeight", rect.height());
                startActivity(historyIntent);
                break;
            case R.id.toggle_incomming:
            case R.id.toggle_outgoing:
            case R.id.toggle_missed:
            case R.id.toggle_refused:
                setChangeModeBtn(v.getId());
                break;

            case R.id.txt_recebtly_notice:
                Toast.makeText(mContext, StringUtil.checkPhoneNum("021234567$03100001111$01000001111"), Toast.LENGTH_SHORT).show();
                break;

            // Sends the opposite of the button's current on/off state for the page in view; the
            // button itself changes only in responsePartAlarmSwitch.
            case R.id.imgbtn_auto_send:
                requestPartAlarmSwitch();
                break;
            case R.id.imgbtn_history:
                ((MainActivity) mContext).setMenuSelected(MainActivity.Frag.MSG_HISTORY.getNumber());
                ((MainActivity) mContext).setFragment(MainActivity.Frag.MSG_HISTORY.getNumber(), null);
                break;
            case R.id.imgbtn_setting:
                ((MainActivity) mContext).setMenuSelected(MainActivity.Frag.MSG_SETTING.getNumber());
                ((MainActivity) mContext).setFragment(MainActivity.Frag.MSG_SETTING.getNumber(), null);
                break;
            case R.id.imgbtn_add_set:
                ((MainActivity) mContext).setMenuSelected(MainActivity.Frag.MSG_ADD_SET.getNumber());
                ((MainActivity) mContext).setFragment(MainActivity.Frag.MSG_ADD_SET.getNumber(), null);
                break;

        }
    }

    /**
     * Must run before any request or click handling, because it sets mContext, which the handler,
     * the requests and the dialogs all use.
     */
    private void initView(View view) {

        mContext = getActivity();
        MODE_TYPE = mContext.getResources().getStringArray(R.array.array_type);

        StringUtil.overrideFonts(mContext, view.findViewById(R.id.linear_main), null);

        txt_recebtly_notice = view.findViewById(R.id.txt_recebtly_notice);
        txt_recebtly_notice.setOnClickListener(this);

        txt_send_cnt = view.findViewById(R.id.txt_send_cnt);
        txt_set_date = view.findViewById(R.id.txt_set_date);

        pager_main = view.findViewById(R.id.pager_main);
        // Keeps the auto-send button, the toggles and the mode label in step with the page the
        // user lands on, whether reached by swiping or by setChangeModeBtn.
        pager_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                QLog.d(TAG, "OnPageChangeListener", "onPageSelected(position : " + position + ", Data : " +
                        mMainData.getMsgSetList().get(position).getMs_on_off() + ")");
                // Reads this page's entry in mMainData, so the list must hold an entry for every
                // page; a value of 1 shows the button as selected (on).
                imgbtn_auto_send.setSelected((1 == mMainData.getMsgSetList().get(position).getMs_on_off()));

                // Clears all toggles before checking the one for this page, so exactly one stays
                // checked; position must be below four to index modeToggle.
                for(ToggleButton btn : modeToggle) {
                    btn.setChecked(false);
                }

                modeToggle.get(position).setChecked(true);

                txt_mode.setText(MODE_TYPE[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        txt_mode = view.findViewById(R.id.txt_mode);

        modeToggle = new ArrayList<>();
        modeToggle.add((ToggleButton) view.findViewById(R.id.toggle_incomming));
        modeToggle.add((ToggleButton) view.findViewById(R.id.toggle_outgoing));
        modeToggle.add((ToggleButton) view.findViewById(R.id.toggle_missed));
        modeToggle.add((ToggleButton) view.findViewById(R.id.toggle_refused));

        // Only the first toggle starts checked, matching page 0 and currentMode 0.
        for (int i=0; i < modeToggle.size(); i++) {
            if (0 == i) {
                modeToggle.get(i).setChecked(true);
            }
            modeToggle.get(i).setOnClickListener(this);
        }

        imgbtn_auto_send = view.findViewById(R.id.imgbtn_auto_send);
        imgbtn_auto_send.setOnClickListener(this);
        imgbtn_history = view.findViewById(R.id.imgbtn_history);
        imgbtn_history.setOnClickListener(this);
        imgbtn_setting = view.findViewById(R.id.imgbtn_setting);
        imgbtn_setting.setOnClickListener(this);
        imgbtn_add_set = view.findViewById(R.id.imgbtn_add_set);
        imgbtn_add_set.setOnClickListener(this);

        relative_recently_history = view.findViewById(R.id.relative_recently_history);
        relative_recently_history.setOnClickListener(this);

        img_history_arrow = view.findViewById(R.id.img_history_arrow);

        // Starts the first load; the pager has no adapter until responseMain sets one.
        requestMain();
    }

    /**
     * Maps a toggle id to its page index (for example, toggle_missed gives 2), checks only that
     * toggle, scrolls the pager there and updates the label; an id outside the four keeps the
     * previous currentMode.
     */
    private void setChangeModeBtn(int id) {

        for(ToggleButton btn : modeToggle) {
            btn.setChecked(false);
        }

        switch (id) {

            case R.id.toggle_incomming:
                currentMode = 0;
                break;
            case R.id.toggle_outgoing:
                currentMode = 1;
                break;
            case R.id.toggle_missed:
                currentMode = 2;
                break;
            case R.id.toggle_refused:
                currentMode = 3;
                break;
        }

        modeToggle.get(currentMode).setChecked(true);

        // The resulting page change also fires onPageSelected, which refreshes the auto-send
        // button for the new page.
        pager_main.setCurrentItem(currentMode, true);

        txt_mode.setText(MODE_TYPE[currentMode]);
    }

    /**
     * Public entry point for reloading the main data; it issues the same request as the first
     * load.
     */
    public void refreshData() {
        requestMain();
    }

    /**
     * Issues the MainSimple action; the reply text goes into the bundle under "response", which
     * onSuccess parses and routes to responseMain.
     */
    private void requestMain() {
        new NetworkCommand(mContext, "MainSimple", true) {

            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {

                // Each request carries the action type, the MID and PID kept in preferences, and
                // the device phone number.
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);

                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(mContext));

                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);

                data.putString("response", response);
            }
        }
                .setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();
    }

    /**
     * Replaces mMainData with the new reply and redraws the summary, notice and pager.
     */
    private void responseMain(JSONObject objBody) throws JSONException {
        mMainData = new MainData(objBody);

        // The notice shows only when its id is positive and its text is non-empty; otherwise it is
        // set to GONE so it takes no space.
        if (0 < mMainData.getRecentlyNID() && !StringUtil.isEmpty(mMainData.getRecentlyNotice())) {
            txt_recebtly_notice.setVisibility(View.VISIBLE);
            txt_recebtly_notice.setText(mMainData.getRecentlyNotice());
        } else {
            txt_recebtly_notice.setVisibility(View.GONE);
        }

        // The labels read as setting date and cumulative sent messages, with the count formatted
        // by changeNumberTerm.
        txt_set_date.setText("셋팅일자 : " + mMainData.getLastSet());
        txt_send_cnt.setText("누적 발송메시지 : " + StringUtil.changeNumberTerm(mMainData.getTotalSend()) + "건");

        // The first reply creates the adapter and reads page 0, which requires at least one entry
        // in MsgSetList; later replies keep the page in view and refresh the button from that
        // page's entry.
        if (null == pagerAdapter) {
            pagerAdapter = new MainPagerAdapter(mContext, mMainData.getMsgSetList(), mHandler);
            pager_main.setAdapter(pagerAdapter);

            imgbtn_auto_send.setSelected((1 == mMainData.getMsgSetList().get(0).getMs_on_off()));

        } else {
            final int position = pager_main.getCurrentItem();
            pagerAdapter.updatePager(mMainData.getMsgSetList());
            imgbtn_auto_send.setSelected((1 == mMainData.getMsgSetList().get(position).getMs_on_off()));

        }

        ((MainActivity)mContext).setMainSwitch((1 == mMainData.getMsgOn_Off()));

    }

    /**
     * Asks the server to switch auto-send for the page in view. type is the page index and MsgSet
     * is 0 when the button is selected and 1 otherwise, so a selected button on page 2 sends type
     * 2 and MsgSet 0.
     */
    private void requestPartAlarmSwitch() {
        new NetworkCommand(mContext, "MsgSetOnOff", true) {

            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {

                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);

                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(mContext));
                param.put("type", pager_main.getCurrentItem());
                param.put("MsgSet", (imgbtn_auto_send.isSelected() ? 0 : 1) );

                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);

                data.putString("response", response);
            }
        }
                .setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();
    }

    /**
     * Runs only after a successful reply. It flips the button and the cached ms_on_off of the
     * current page together, so returning to the page later shows the new state; a stored 1
     * becomes 0, and any other value becomes 1.
     */
    private void responsePartAlarmSwitch(JSONObject objBody) throws JSONException {
        imgbtn_auto_send.setSelected(! imgbtn_auto_send.isSelected());

        final int status = mMainData.getMsgSetList().get(pager_main.getCurrentItem()).getMs_on_off();

        mMainData.getMsgSetList().get(pager_main.getCurrentItem()).setMs_on_off( 1 != status ? 1 : 0);

    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", (null == data ? "Data Empty~!!!!" : data.getString("response")));


        if (null != data) {
            try {
                final JSONObject objBody = new JSONObject(data.getString("response"));
                if(ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {


                    // Actions other than main and on/off are ignored.
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_MAIN:
                            responseMain(objBody);
                            break;

                        case ParserComm.CODE_MSG_SET_ON_OFF:
                            responsePartAlarmSwitch(objBody);
                            break;
                    }

                } else {
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            }
        } else {
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        }

    }

    /**
     * Shows the error message in a Holo Light dialog whose confirm button only dismisses it; no
     * state is rolled back, so a failed on/off request leaves the button unchanged.
     */
    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setTitle(R.string.popup_error_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Holds one main reply. A key missing from the JSON leaves its field at its default, and
     * getInt throws JSONException when a present value cannot be read as a number.
     */
    private class MainData {
        int MsgOn_Off;
        int RecentlyNID;

        String lastSet = "2017.01.01";
        int totalSend = 0;
        String RecentlyNotice;

        /**
         * Stays null when the reply has no MsgSetList key, since only setMsgSetList creates it.
         */
        ArrayList<MainMsgParam> MsgSetList;

        public MainData() {

        }

        public MainData(JSONObject objBody) throws JSONException{
            if (objBody.has("lastSet")) {
                setLastSet(objBody.getString("lastSet"));
            }
            if (objBody.has("totalSend")) {
                setTotalSend(objBody.getInt("totalSend"));
            }
            if (objBody.has("MsgOn_Off")) {
                setMsgOn_Off(objBody.getInt("MsgOn_Off"));
            }

            if (objBody.has("RecentlyNID")) {
                setRecentlyNID(objBody.getInt("RecentlyNID"));
            }
            if (objBody.has("RecentlyNotice")) {
                setRecentlyNotice(objBody.getString("RecentlyNotice"));
            }

            if (objBody.has("MsgSetList")) {
                setMsgSetList(objBody.getJSONArray("MsgSetList"));
            }
    }

        public int getMsgOn_Off() {
            return MsgOn_Off;
        }

        public void setMsgOn_Off(int msgOn_Off) {
            MsgOn_Off = msgOn_Off;
        }

        public int getRecentlyNID() {
            return RecentlyNID;
        }

        public void setRecentlyNID(int recentlyNID) {
            RecentlyNID = recentlyNID;
        }

        public String getLastSet() {
            return lastSet;
        }

        public void setLastSet(String lastSet) {
            this.lastSet = lastSet;
        }

        public int getTotalSend() {
            return totalSend;
        }

        public void setTotalSend(int totalSend) {
            this.totalSend = totalSend;
        }

        public String getRecentlyNotice() {
            return RecentlyNotice;
        }

        public void setRecentlyNotice(String recentlyNotice) {
            RecentlyNotice = recentlyNotice;
        }

        public ArrayList<MainMsgParam> getMsgSetList() {
            return MsgSetList;
        }

        /**
         * Reuses the list if it exists, clearing it first, then appends one MainMsgParam per array
         * element in order, so page i maps to element i.
         */
        public void setMsgSetList(JSONArray array) throws JSONException {
            if (null == MsgSetList) {
                MsgSetList = new ArrayList<>();
            } else {
                MsgSetList.clear();
            }
            for (int i=0; i<array.length(); i++) {
                MsgSetList.add(new MainMsgParam(array.getJSONObject(i)));
            }
        }
    }

}
