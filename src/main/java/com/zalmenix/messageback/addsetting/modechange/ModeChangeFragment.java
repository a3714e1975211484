/*
 * Shows a single toggle for an always-on send/receive mode and keeps it in step with a server
 * through two JSON requests. When the view is built, an info request loads the current mode into
 * the toggle. Each tap sends the toggle's new state as a set request. Both requests report back to
 * onSuccess, which checks ResultCode and routes by action type. Any failure goes to onFail, which
 * shows an error dialog and, for a set request, flips the toggle back.
 */
package com.zalmenix.messageback.addsetting.modechange;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 항상 수/발신 모드변경
 */
public class ModeChangeFragment extends Fragment implements NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener, View.OnClickListener {
    /**
     * Log tag passed to QLog in onSuccess.
     */
    private String TAG = ModeChangeFragment.class.getSimpleName();
    /**
     * Host activity, held from onAttach until onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Hosting activity, assigned in initView; both requests and the error dialog depend on it.
     */
    private Context mContext;
    /**
     * Holds the mode both ways: the info response writes it, and the set request reads it.
     */
    private ToggleButton toggle_mode_change;

    public ModeChangeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_change, container, false);

        initView(view);
        return view;
    }

    /**
     * Calls made while the fragment is detached are silently dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener interface fails at once rather than later at a
        // null listener.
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
        switch (v.getId()) {
            case R.id.toggle_mode_change :
                // A ToggleButton has already changed its checked state when onClick runs, so the
                // request carries the state the user just picked.
                requestMobileCallSet();
                break;
        }
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", data == null ? "Data Empty~!!!!" : data.getString("response"));
        // A missing bundle is treated as an empty-response failure rather than parsed.
        if (data == null) {
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "\ub124\ud2b8\uc6cc\ud06c\uac00 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc544 \uc815\ubcf4\ub97c \ubd88\ub7ec\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
        } else {
            try {
                JSONObject objBody = new JSONObject(data.getString("response"));
                // Valid JSON with any ResultCode other than RESULT_OK is still a failure, and for
                // a set request it also reverts the toggle.
                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                    // Action types that map to neither code pass through with no effect.
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_MOBILECALL_INFO:
                            responseMobileCallInfo(objBody);
                            break;
                        // A confirmed change leaves the toggle as the user set it.
                        case ParserComm.CODE_MOBILECALL_SET:
                            responseMobileCallSet();
                            break;
                    }
                } else {
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "\uc798\ubabb\ub41c \uc694\uccad\uac12\uc744 \uc804\uc1a1\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "\uc11c\ubc84\ub85c\ubd80\ud130 \ucda9\ub3cc\ub41c \uac12\uc774 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
            }
        }
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // A refused mode change puts the toggle back to the mode the server kept.
        if ("MobileCallSet".equals(ActionType)) {
            // Example: the user turns the mode off, so the toggle goes from checked to unchecked;
            // if the server refuses, this flip makes it checked again.
            toggle_mode_change.setChecked(!toggle_mode_change.isChecked());
        }
        // This dialog is shown for every failure, including failed info requests, which leave the
        // toggle unchanged.
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setMessage(errorMessage)
                .setTitle(R.string.popup_error_title)
                .setPositiveButton(R.string.popup_confirm, null)
                .show();
    }

    /**
     * 항상수발신 모드변경 조회요청
     */
    private void requestMobileCallInfo() {
        // The request body carries the stored MID and PID and the device phone number, and the
        // reply is stored under the "response" key that onSuccess reads.
        new NetworkCommand(mContext, "MobileCallSetInfo", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(ModeChangeFragment.this.mContext));
                param.put("PID", PrefsUtil.getPID(ModeChangeFragment.this.mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(ModeChangeFragment.this.mContext));

                Parser parser = new Parser(ModeChangeFragment.this.mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * 항상수발신 모드변경 조회응답
     */
    private void responseMobileCallInfo(JSONObject objBody) throws JSONException {
        // Only a value of 1 checks the toggle; 0 or any other integer leaves it unchecked.
        toggle_mode_change.setChecked(1 == objBody.getInt("mobile_call"));
    }

    /**
     * 항상수발신 모드변경 요청
     */
    private void requestMobileCallSet() {
        // Sends the same identifying fields as the info request, plus the desired mode.
        new NetworkCommand(mContext, "MobileCallSet", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(ModeChangeFragment.this.mContext));
                param.put("PID", PrefsUtil.getPID(ModeChangeFragment.this.mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(ModeChangeFragment.this.mContext));
                // Maps checked to 1 and unchecked to 0, the same encoding that
                // responseMobileCallInfo reads. The state is read when doAction runs.
                param.put("mobile_call", toggle_mode_change.isChecked() ? 1 : 0);

                Parser parser = new Parser(ModeChangeFragment.this.mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * 항상수발신 모드변경 응답
     */
    private void responseMobileCallSet() {

    }

    /**
     * View 인스턴스 초기화 및 기초 설정
     */
    private void initView(View view) {
        // Must come first, because the request started below and any error dialog both use
        // mContext.
        mContext = getActivity();
        // The cast throws a ClassCastException if the host activity is not a MainActivity.
        GlobalApplication.mainActivity = (MainActivity)this.getActivity();
        toggle_mode_change = view.findViewById(R.id.toggle_mode_change);
        toggle_mode_change.setOnClickListener(this);

        // Started last, so the toggle already exists when the response tries to set it.
        requestMobileCallInfo(); // 이전 정보 불러오기
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
