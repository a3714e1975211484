/*
 * Shows the service and privacy agreement texts fetched from the server, keeps an all-check image
 * in step with two toggles, and opens LoginActivity only when both toggles are checked. onCreate
 * binds the views through initView, which ends by starting the "Agreement" request. The
 * NetworkCommand runs doAction, which sends the action type through Parser and stores the raw
 * reply in the Bundle. It then reports back to onSuccess or onFail on this activity. onSuccess
 * parses the JSON and fills the two text boxes, and routes a bad result code, a parse error or
 * empty data to onFail's alert dialog.
 */
package com.zalmenix.messageback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeActivity extends AppCompatActivity implements View.OnClickListener, NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {
    /**
     * Log tag used by onSuccess when it logs the raw response.
     */
    private String TAG = AgreeActivity.class.getSimpleName();

    private Context mContext;

    private FrameLayout frame_back;
    private TextView txt_title;
    private LinearLayout linear_allcheck;

    private ImageView img_allcheck;
    private ToggleButton toggle_check_service;
    private EditText edt_service;

    private ToggleButton toggle_check_privacy;
    private EditText edt_privacy;

    private Button btn_go_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);
        // The activity itself serves as the Context for dialogs, the Parser, the NetworkCommand
        // and the login Intent.
        mContext = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this screen with GlobalApplication each time it comes back to the foreground,
        // not only on first creation.
        GlobalApplication.setCurrentActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_allcheck :{
                // The image's selected state decides the new state of both toggles. For example,
                // with service checked and privacy unchecked the image is unselected, so a tap
                // checks both.
                if (img_allcheck.isSelected()) {
                    img_allcheck.setSelected(false);

                    toggle_check_service.setChecked(false);
                    toggle_check_privacy.setChecked(false);
                }
                else {
                    img_allcheck.setSelected(true);

                    toggle_check_service.setChecked(true);
                    toggle_check_privacy.setChecked(true);
                }
            }break;

            case R.id.toggle_check_service :
            // A ToggleButton flips its own checked state before its click listener runs, so
            // setAllCheck sees the values after the tap.
            case R.id.toggle_check_privacy :{
                setAllCheck();
            }break;

            case R.id.btn_go_login :{
                goLogin();
            }break;

            case R.id.frame_back :{
                onBackPressed();
            }break;
        }
    }

    private void initView() {
        StringUtil.overrideFonts(mContext, (LinearLayout)findViewById(R.id.linear_main) ,null);

        frame_back = findViewById(R.id.frame_back);
        frame_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.agreement_toolbar_title));

        linear_allcheck = findViewById(R.id.linear_allcheck);
        linear_allcheck.setOnClickListener(this);

        img_allcheck = findViewById(R.id.img_allcheck);
        // The all-check image starts unselected whatever the toggles' initial layout state is.
        img_allcheck.setSelected(false);

        toggle_check_service = findViewById(R.id.toggle_check_service);
        toggle_check_service.setOnClickListener(this);
        edt_service = findViewById(R.id.edt_service);

        toggle_check_privacy = findViewById(R.id.toggle_check_privacy);
        toggle_check_privacy.setOnClickListener(this);
        edt_privacy = findViewById(R.id.edt_privacy);

        btn_go_login = findViewById(R.id.btn_go_login);
        btn_go_login.setOnClickListener(this);

        // The request is started only after every view is bound, because responseAgreement writes
        // into edt_service and edt_privacy.
        requestAgreement();
    }

    /**
     * Keeps the image in sync: it is selected only while both toggles are checked, and unchecking
     * either one clears it.
     */
    private void setAllCheck() {
        if (toggle_check_service.isChecked() && toggle_check_privacy.isChecked()){
            img_allcheck.setSelected(true);
        }
        else{
            img_allcheck.setSelected(false);
        }
    }

    private void goLogin() {
        // Both agreements are required. finish() takes this screen off the back stack, so Back
        // from the login screen does not return here.
        if (toggle_check_service.isChecked() && toggle_check_privacy.isChecked()){
            Intent intent = new Intent(mContext, LoginActivity.class );
            startActivity(intent);
            finish();
        }
        else{
            // If either toggle is off, a dialog with fixed texts is shown, and its only button
            // just dismisses it.
            new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                    .setTitle("체크 확인")
                    .setMessage("이용약관 동의가 필요합니다.")
                    .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void requestAgreement() {
        // The "Agreement" string comes back as ActionType in doAction and in both callbacks, where
        // onSuccess passes it to ParserComm.getAction to pick the handler.
        NetworkCommand command = new NetworkCommand(mContext, "Agreement", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);

                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);

                // Stores the raw reply under "response", the key that onSuccess reads back.
                data.putString("response", response);
            }
        };
        // Both listeners are attached before start(), so the result of this request reaches this
        // activity.
        command.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * Each key is optional. A missing key leaves that text box as it was.
     */
    private void responseAgreement(JSONObject objBody) throws JSONException {
        //약관 내용
        if (objBody.has("ServiceAgree")){
            edt_service.setText(objBody.getString("ServiceAgree"));
        }
        if (objBody.has("PrivacyAgree")){
            edt_privacy.setText(objBody.getString("PrivacyAgree"));
        }
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", (data == null) ? "Data Empty~!!!!" : data.getString("response"));

        // A null Bundle skips parsing and is reported as ERROR_EMPTY.
        if (data != null){
            try {
                JSONObject objBody = new JSONObject(data.getString("response"));
                // Only RESULT_OK is handled further, and any other code is reported as
                // WRONG_REQUEST. If the reply is not valid JSON or has no "ResultCode", a
                // JSONException is thrown and it is reported as ERROR_PARSER.
                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                    // Action codes other than CODE_AGREE are accepted without any action.
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_AGREE:
                            responseAgreement(objBody);
                            break;
                    }
                }
                else{
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "\uc798\ubabb\ub41c \uc694\uccad\uac12\uc744 \uc804\uc1a1\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "\uc11c\ubc84\ub85c\ubd80\ud130 \ucda9\ub3cc\ub41c \uac12\uc774 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
            }
        }
        else{
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "\uc11c\ubc84\ub85c\ubd80\ud130 \ubc1b\uc740 \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
        }
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // Shows errorMessage in a dialog titled agreement_popup_title, with a single dismissing
        // button. It is reached from each failure branch of onSuccess as well as from the
        // NetworkCommand itself.
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setTitle(R.string.agreement_popup_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
