/*
 * Loads the service and privacy agreement texts from the server and shows them in two text views.
 * When the view is created, initView looks up the text views and starts an "Agreement" network
 * command. That command's doAction sends the action type through Parser and stores the reply in
 * the bundle under "response". The command reports back to onSuccess, which parses that JSON,
 * checks the result code and fills the texts, or to onFail, which shows an error dialog. The host
 * activity has to implement OnFragmentInteractionListener, or attaching fails.
 */
package com.zalmenix.messageback.addsetting.agreement;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmenix.messageback.R;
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
 * {@link AgreementFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 *
 */
public class AgreementFragment extends Fragment implements View.OnClickListener
        , NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {
    private String TAG = AgreementFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private Context mContext;

    private TextView txt_service, txt_privacy;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_agree, container, false);
        // The hosting activity serves as context for the network command, the parser and the error
        // dialog.
        mContext = getActivity();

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
        // Any host that does not implement the listener makes attaching throw, so the fragment
        // cannot be shown there.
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
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")" , null == data ? "Data Empty~!!!!": data.getString("response"));
        if (null != data) {
            try {
                // A reply that is not valid JSON, or that lacks an integer ResultCode, throws
                // JSONException and ends in the parser-error dialog.
                JSONObject objBody = new JSONObject(data.getString("response"));

                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {

                    // The action string is mapped to a code by ParserComm.getAction; only the
                    // agreement code is handled, and any other code is ignored without a message.
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_AGREE://약관(이용,개인) 요청
                            responseAgreement(objBody);
                            break;
                        default:
                            break;
                    }
                }
                else {
                    // A result code other than RESULT_OK is reported as a wrong request; onFail
                    // ignores the error code and only shows the message.
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            }
        }
        else {
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        }
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // Each failure opens a new dialog with the given message on the host context, and the
        // confirm button just dismisses it.
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setTitle(R.string.popup_error_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 이용약관 정보 요청
     */
    private void requestAgreement() {
        // The request body carries only the actionType that doAction receives.
        NetworkCommand command = new NetworkCommand(mContext, "Agreement", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);

                Parser parser = new Parser(AgreementFragment.this.mContext);
                String response = parser.RequestCommon(param);
                // The reply is stored under "response", the key that onSuccess reads back.
                data.putString("response", response);
            }
        };
        command.setOnFailListener(this);
        command.setOnSuccessListener(this);
        command.start();
    }

    /**
     * 이용약관 정보 응답
     * @param objBody
     */
    private void responseAgreement(JSONObject objBody) throws JSONException {
        try {
            // Each text is optional: a missing key leaves that view with its layout text, while
            // the other view can still be filled.
            if (objBody.has("ServiceAgree"))
                txt_service.setText(objBody.getString("ServiceAgree"));

            if (objBody.has("PrivacyAgree"))
                txt_privacy.setText(objBody.getString("PrivacyAgree"));

        } catch (JSONException e) {
            // Rethrowing lets onSuccess turn a bad value into the parser-error dialog.
            throw e;
        }
    }

    /**
     * 화면 initailize 작업 수행
     * @param view
     */
    private void initView(View view) {
        // Consume touches so they do not reach views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mContext = getActivity();

        StringUtil.overrideFonts(getActivity(), view, null);

        // Both views must be found before requestAgreement runs, since responseAgreement writes
        // into them.
        txt_service = view.findViewById(R.id.txt_service);
        txt_privacy = view.findViewById(R.id.txt_privacy);

        requestAgreement();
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
