/*
 * Runs the login screen: on start it asks for the phone-state, storage, call-log and SMS
 * permissions, and once they are granted it fills the ID field with the device's phone number.
 * onCreate calls initView, which calls requestPhoneNumberPermmission; its consent dialog requests
 * the permissions under code 5005, and the answer arrives in onRequestPermissionsResult. The login
 * button runs clickLogin, then requestLogin, whose NetworkCommand posts a JSON body and reports
 * back to onSuccess or onFail. A good reply goes through responseLogin, which stores the member
 * fields in PrefsUtil, sets Constract.CURRENT_MSG_JOIN and replaces this screen with MainActivity.
 */
package com.zalmenix.messageback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own success and failure listener for
 * NetworkCommand, so every callback ends up in the methods below.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener{
    /**
     * Set to this activity in onCreate; the permission code relies on that when it casts it back
     * to LoginActivity.
     */
    private Context mContext;
    private EditText edt_id, edt_pw;
    private LinearLayout linear_save_phone, linear_save_pw;
    /**
     * The selected state of these icons is the on/off value of the two save toggles, which onClick
     * flips.
     */
    private ImageView img_save_phone, img_save_pw;
    private Button btn_login;

    private String TAG = LoginActivity.class.getSimpleName();
    private int REQUEST_BATTERY_STATE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must be set before initView, because initView and the permission check it starts both
        // use mContext.
        mContext = this;

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this screen as the current activity with GlobalApplication on every resume,
        // not just the first.
        GlobalApplication.setCurrentActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.linear_save_phone:
                if(img_save_phone.isSelected()){
                    img_save_phone.setSelected(false);
                }else{
                    img_save_phone.setSelected(true);
                }
                break;

            case R.id.linear_save_pw:
                if(img_save_pw.isSelected()){
                    img_save_pw.setSelected(false);
                }else{
                    img_save_pw.setSelected(true);
                }
                break;

            case R.id.btn_login:
                clickLogin();
                break;
        }
    }

    private void initView(){
        // Applies the app font to the whole view tree under linear_main before the individual
        // views are looked up.
        StringUtil.overrideFonts(mContext, (LinearLayout)findViewById(R.id.linear_main), null);

        edt_id = findViewById(R.id.edt_id);
        edt_pw = findViewById(R.id.edt_pw);

        linear_save_phone = findViewById(R.id.linear_save_phone);
        linear_save_phone.setOnClickListener(this);
        img_save_phone = findViewById(R.id.img_save_phone);
        // Both save toggles start in the selected state each time the screen is created.
        img_save_phone.setSelected(true);

        linear_save_pw = findViewById(R.id.linear_save_pw);
        linear_save_pw.setOnClickListener(this);
        img_save_pw = findViewById(R.id.img_save_pw);
        img_save_pw.setSelected(true);

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        // Runs last so that edt_id and edt_pw already exist when a granted permission path writes
        // the phone number into them.
        requestPhoneNumberPermmission();
    }

    private void clickLogin(){
        // When either field is empty, a dialog is shown and no request is sent; values are trimmed
        // only later, inside doAction.
        if(StringUtil.isEmpty(edt_id.getText().toString()) || StringUtil.isEmpty(edt_pw.getText().toString())){
            new AlertDialog.Builder(mContext,
                    android.R.style.Theme_Holo_Light)
                    .setTitle(R.string.login_popup_title)
                    .setMessage(R.string.login_popup_msg01)
                    .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            requestLogin();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 5005 is handled, which is the code requestPhoneNumberPermmission passes to
        // requestPermissions.
        switch(requestCode){
            case 5005:
                // An empty result array, which is delivered when the request is interrupted, does
                // nothing: no dialog appears and the screen stays as it is.
                if(grantResults.length > 0){
                    // Collects the indexes of the denied entries so that permissions[index] can be
                    // turned into a label.
                    ArrayList<Integer> findPermissionList = new ArrayList<>();
                    for(int i = 0; i < grantResults.length; i++){
                        if(PackageManager.PERMISSION_DENIED == grantResults[i]){
                            findPermissionList.add(i);
                        }
                    }

                    if(findPermissionList.size() == 0){
                        edt_id.setText(StringUtil.getPhoneNumber(mContext));


                        InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        im.showSoftInput(edt_pw, InputMethodManager.SHOW_IMPLICIT);
                    }else{
                        StringBuffer buffer = new StringBuffer();
                        for(int findIndex : findPermissionList){
                            // READ_PHONE_STATE is the first entry in the request array, so its
                            // label can never follow another one and needs no comma check.
                            if("android.permission.READ_PHONE_STATE".equals(permissions[findIndex])){
                                buffer.append("본인 전화번호 조회(MMS발신번호 표시용)");
                            }
                            if("android.permission.READ_EXTERNAL_STORAGE".equals(permissions[findIndex])
                                    || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[findIndex])){
                                // Labels are joined with commas; for example, if READ_CALL_LOG and
                                // READ_SMS are denied, the buffer becomes the call-log label, a
                                // comma, then the SMS label.
                                if(buffer.length() > 0) buffer.append(",");
                                buffer.append("MMS이미지 가져오기");
                            }
                            if("android.permission.READ_CALL_LOG".equals(permissions[findIndex])){
                                if(buffer.length() > 0) buffer.append(",");
                                buffer.append("통화기록 조회(MMS자동발송용)");
                            }
                            if("android.permission.READ_SMS".equals(permissions[findIndex])){
                                if(buffer.length() > 0) buffer.append(",");
                                buffer.append("MMS문자 매세지 발송");
                            }
                        }

                        // The dialog cannot be cancelled and its only button finishes the
                        // activity, so denying any permission closes the login screen.
                        new AlertDialog.Builder(mContext,
                                android.R.style.Theme_Holo_Light)
                                .setCancelable(false)
                                .setMessage(String.format("필요한 권한 중 %s 권한이 설정되지 않아 매세지보내기 기능을 활성화 할 수 없습니다. 앱을 종료합니다.", buffer.toString()))
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                }
                break;
        }
    }

    public void requestPhoneNumberPermmission(){
        int permissionCheck;
        // Only phone state, call log and SMS are checked here; if all three are granted, no dialog
        // appears and the screen goes straight to filling in the number.
        permissionCheck = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE);
        int permissionCheckContacts = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CALL_LOG);
        int permissionCheckSms = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_SMS);

        if(PackageManager.PERMISSION_DENIED == permissionCheck
                || PackageManager.PERMISSION_DENIED == permissionCheckContacts
                || PackageManager.PERMISSION_DENIED == permissionCheckSms){
            StringBuffer popupMessage = new StringBuffer();
            // The rationale text is used when the platform says a rationale should be shown for
            // READ_PHONE_STATE; otherwise a general list of the needed features is shown.
            if(ActivityCompat.shouldShowRequestPermissionRationale((LoginActivity)mContext, android.Manifest.permission.READ_PHONE_STATE)){
                popupMessage.append("Auto문자 발송을 위해 수신처 번호가 필요합니다. 수신처 번호를 획득하기 위해 해당 권한이 필요합니다.");
            }else{
                popupMessage.append("매세지 발송을 위한 권한이 필요 합니다.\n"
                        + "-본인 전화번호 조회(MMS발신번호 표시용)\n"
                        + "-MMS문자 매세지 발송\n"
                        + "-MMS이미지 가져오기\n"
                        + "미 승인 시 해당 기능을 사용할 수 없습니다. 승인 하시겠습니까?");
            }

            // The SMS text is appended to whichever message was picked above.
            if(ActivityCompat.shouldShowRequestPermissionRationale((LoginActivity)mContext, android.Manifest.permission.READ_SMS)){
                popupMessage.append("문자 읽기");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light);
            builder.setMessage(popupMessage);
            // Not cancellable, so the user has to agree, which requests the permissions, or
            // refuse, which finishes the activity.
            builder.setCancelable(false);
            builder.setPositiveButton("동의함", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The order of this array decides the order of permissions[] in
                    // onRequestPermissionsResult, which the label-building loop there depends on.
                    ActivityCompat.requestPermissions((LoginActivity)mContext,
                            new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.READ_SMS},
                            5005);
                }
            });
            builder.setNegativeButton("동의안함", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();


        }else{
            edt_id.setText(StringUtil.getPhoneNumber(mContext));


            InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            im.showSoftInput(edt_pw, InputMethodManager.SHOW_IMPLICIT);
            // Only this already-granted path also requests touch focus for the password field; the
            // path taken after a fresh grant just shows the keyboard.
            edt_pw.requestFocusFromTouch();
        }

    }


    private void requestLogin(){
        // The action name is passed back to doAction as ActionType and to the callbacks, where
        // ParserComm.getAction maps it to CODE_LOGIN.
        new NetworkCommand(mContext, "MembersLogin", true){
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject objJson = new JSONObject();
                objJson.put("actionType", ActionType);
                // The typed ID and password are trimmed here, so surrounding spaces that passed
                // the empty check are not sent.
                objJson.put("u_mobile", edt_id.getText().toString().trim());
                objJson.put("Passwd", edt_pw.getText().toString().trim());
                objJson.put("Type", 0);
                objJson.put("PID", PrefsUtil.getPID(mContext));
                // The device's own number is sent apart from the typed u_mobile value.
                objJson.put("login_mobile", StringUtil.getPhoneNumber(mContext));
                objJson.put("AppVersion", "1.0.3");

                Parser p = new Parser(mContext);
                String respone = p.RequestCommon(objJson);
                // The raw reply is stored under "response", the key that onSuccess reads.
                data.putString("response", respone);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    private void responseLogin(JSONObject objBody) throws JSONException{
        // MID and SNAME are required; if either is missing, getString throws, and onSuccess's
        // catch turns that into the parse-error dialog.
        PrefsUtil.setMID(mContext, objBody.getString("MID"));
        PrefsUtil.setSName(mContext, objBody.getString("SNAME"));

        if(objBody.has("MobileCallMenu")){
            PrefsUtil.setMobileCallMenu(mContext, objBody.getInt("MobileCallMenu"));
        }

        // CURRENT_MSG_JOIN is changed only when both keys are present; otherwise it keeps its
        // previous value.
        if(objBody.has("MsgOnCnt") && objBody.has("MsgJoin")){
            int iMsgOnCnt = objBody.getInt("MsgOnCnt");
            int iMsgJoin = objBody.getInt("MsgJoin");
            // It becomes 1 only when MsgOnCnt is 0 and MsgJoin is 1; for example, MsgOnCnt 0 with
            // MsgJoin 1 gives 1, while MsgOnCnt 2 with MsgJoin 1 gives 0.
            Constract.CURRENT_MSG_JOIN = (0 == iMsgOnCnt && 1 == iMsgJoin) ? 1 : 0;
        }
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so Back from MainActivity does not come back to it.
        finish();
    }


    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess("+ActionType+")", (data == null) ? "Data Empty~!!!!":data.getString("response"));
        if(null != data){
            try {
                JSONObject objBody = new JSONObject(data.getString("response"));
                // A missing ResultCode throws and ends in the parse-error branch; any value other
                // than RESULT_OK shows the wrong-request message.
                if(ParserComm.RESULT_OK == objBody.getInt("ResultCode")){
                    // Only CODE_LOGIN is handled; a successful reply for any other action does
                    // nothing.
                    switch (ParserComm.getAction(ActionType)){
                        // member login
                        case ParserComm.CODE_LOGIN:
                            responseLogin(objBody);
                            break;

                    }
                }else{
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            }
        }else{
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        }
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // onSuccess also calls this directly for server, parse and empty-data errors, so every
        // failure shows the same titled dialog with its message.
        new AlertDialog.Builder(mContext,
                android.R.style.Theme_Holo_Light)
                .setTitle(R.string.login_popup_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
