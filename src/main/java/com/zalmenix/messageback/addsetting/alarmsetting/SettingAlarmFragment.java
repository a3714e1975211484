/*
 * Shows and changes the user's two push-alarm settings, message results and notices, as toggle
 * buttons. When the view is created, initView finds the toggles, makes this fragment their click
 * handler and sends a "PushSetInfo" request; the reply sets each toggle from a 1-or-0 value.
 * Clicking either toggle sends a "PushSet" request carrying both current states, and when it
 * succeeds the main activity's switch is updated to match the message toggle. Both requests
 * identify the user by MID, PID and phone number. Each reply passes through onSuccess, which
 * parses it and dispatches on the action code, or through onFail, which shows an error dialog.
 */
package com.zalmenix.messageback.addsetting.alarmsetting;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.zalmenix.messageback.GlobalApplication;
import com.zalmenix.messageback.MainActivity;
import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SettingAlarmFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 *
 */
public class SettingAlarmFragment extends Fragment implements NetworkCommand.OnSuccessListener,
        NetworkCommand.OnFailListener, View.OnClickListener {

    private String TAG = SettingAlarmFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed checks it for null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Assigned in initView from getActivity() and used as context for requests and dialogs and for
     * the cast in responseAlarmSet.
     */
    private Context mContext;


    private ToggleButton toggle_switch_msg, toggle_switch_noti, toggle_switch_battery;
    private LinearLayout linear_setting_battery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_alarm_setting, container, false);

        initView(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching throw.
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
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton has already flipped its checked state when its click listener runs, so
        // requestAlarmSet sends the new values.
        switch (v.getId()) {
            case R.id.toggle_switch_msg:
            case R.id.toggle_switch_noti:
                requestAlarmSet();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")" , null == data ? "Data Empty~!!!!": data.getString("response"));
        if (null != data) {
            try {
                JSONObject objBody = new JSONObject(data.getString("response"));

                // A missing or non-integer ResultCode throws JSONException and leads to the
                // parser-error dialog; a code other than RESULT_OK leads to the wrong-request
                // dialog.
                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {

                    // Only the set and info codes are handled; any other action code is ignored.
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_PUSH_SET://푸쉬 설정 요청
                            responseAlarmSet();
                            break;
                        case ParserComm.CODE_PUSH_SET_INFO://푸쉬 설정 조회
                            responseAlarmInfo(objBody);
                            break;
                        default:
                            break;
                    }
                }
                else {
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            }
        }
        else {
            // A null bundle gets its own message about network trouble, unlike the agreement
            // screen's empty-data message.
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "네트워크가 원활하지 않아 정보를 불러올 수 없습니다.\n다시 시도해 주시기 바랍니다.");
        }
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // A null button listener still closes the dialog, since AlertDialog dismisses itself after
        // a button press.
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setMessage(errorMessage)
                .setTitle(R.string.popup_error_title)
                .setPositiveButton(R.string.popup_confirm, null)
                .show();
    }

    /**
     * 푸쉬알람정보 요청
     */
    private void requestAlarmInfo() {
        NetworkCommand command = new NetworkCommand(mContext, "PushSetInfo", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                // The info request sends the same identity fields as the set request, without the
                // two alarm values.
                param.put("MID", PrefsUtil.getMID(SettingAlarmFragment.this.mContext));
                param.put("PID", PrefsUtil.getPID(SettingAlarmFragment.this.mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(SettingAlarmFragment.this.mContext));

                Parser parser = new Parser(SettingAlarmFragment.this.mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
            }
        };
        command.setOnFailListener(this);
        command.setOnSuccessListener(this);
        // The listeners are set before start so that the outcome comes back to this fragment.
        command.start();
    }

    /**
     * 푸쉬정보 설정상태 응답
     * @param objBody
     */
    private void responseAlarmInfo(JSONObject objBody) throws JSONException {
        try {
            // Each setting is on only when the server sends exactly 1, any other integer turns the
            // toggle off, and a missing key throws to the parser-error path in onSuccess. Setting
            // the state in code does not trigger onClick, so loading the info sends no PushSet
            // request back.
            toggle_switch_msg.setChecked(1 == objBody.getInt("msg_result_alarm"));
            toggle_switch_noti.setChecked(1 == objBody.getInt("notice_alarm"));
        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * 푸쉬알람세팅 요청
     */
    private void requestAlarmSet() {
        // Each toggle click creates and starts a new command.
        NetworkCommand command = new NetworkCommand(mContext, "PushSet", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(SettingAlarmFragment.this.mContext));
                param.put("PID", PrefsUtil.getPID(SettingAlarmFragment.this.mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(SettingAlarmFragment.this.mContext));
                // Both flags go out on every change: for example, turning message alarms on while
                // notices stay off sends msg_result_alarm 1 and notice_alarm 0.
                param.put("msg_result_alarm", (toggle_switch_msg.isChecked() ? 1 : 0));
                param.put("notice_alarm", (toggle_switch_noti.isChecked() ? 1 : 0));

                Parser parser = new Parser(SettingAlarmFragment.this.mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
            }
        };
        command.setOnFailListener(this);
        command.setOnSuccessListener(this);
        command.start();
    }

    /**
     * 설정변경에 대한 응답
     */
    private void responseAlarmSet() {
        ((MainActivity)mContext).setMainSwitch(toggle_switch_msg.isChecked());
    }




    /**
     * 화면 initailize 작업 수행
     * @param view
     */
    private void initView(View view) {
        mContext = getActivity();
        // The cast throws ClassCastException for any host other than MainActivity, and
        // responseAlarmSet relies on the same cast of mContext.
        GlobalApplication.mainActivity = (MainActivity) getActivity();

        // The toggles are found and wired before requestAlarmInfo runs, because its reply writes
        // their checked states.
        toggle_switch_msg = view.findViewById(R.id.toggle_switch_msg);
        toggle_switch_msg.setOnClickListener(this);
        toggle_switch_noti = view.findViewById(R.id.toggle_switch_noti);
        toggle_switch_noti.setOnClickListener(this);
        linear_setting_battery = view.findViewById(R.id.linear_setting_battery);

        requestAlarmInfo();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void BatteryOptimizationOn() {
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
        }
    }

    private void BatteryOptimizationOff() {
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
        }
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
