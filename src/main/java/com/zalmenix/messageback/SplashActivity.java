/*
 * Entry screen that creates the storage folders, waits three seconds, then sends a MembersLogin
 * request and routes by the reply. A reply whose ResultCode is OK reaches responseLogin, which
 * either saves the login details and opens MainActivity or, when the served version is newer,
 * offers a store update or closes the app. Failures reported for MembersLogin open AgreeActivity,
 * and this includes an error ResultCode, an unparsable body and missing data. Coming back from the
 * store screen sends the login again.
 */
package com.zalmenix.messageback;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.tallaren.utils.MyFunc;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {
	private String TAG = SplashActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * Request code for the store screen; onActivityResult repeats the login when this code
	 * returns, whatever the result code.
	 */
	private final int RESULT_UPDATE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mContext = this;

		File file;
		file = new File(StringUtil.getDefaultPath(mContext));
		// mkdirs also creates any missing parent folders; the exists check below skips the
		// subfolders if creation failed.
		if(!file.exists()){
			file.mkdirs();
		}

		if(file.exists()){
			String[] folderNames = mContext.getResources().getStringArray(R.array.array_mode);

			for(int i = 0 ;i < folderNames.length;i++){
				// One hidden folder per array_mode entry, named with a leading dot, so an entry
				// "photo" gives <base>/.photo.
				File directory = new File(StringUtil.getDefaultPath(mContext) + "/." + folderNames[i]);
				if(!directory.exists()){
					directory.mkdir();
				}
			}
		}

		// A Handler created on the main thread, so requestLogin runs on the UI thread after 3000
		// ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A splash left with Back in these three seconds does not log in.
				if (!isFinishing()) {
					requestLogin();
				}
			}
		}, 3000L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalApplication.setCurrentActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the update request code is handled; the login runs again and so checks the version
		// again.
		if( RESULT_UPDATE == requestCode ){
			QLog.d(TAG, "onActivityResult()");
			requestLogin();
		}
	}

	@Override
	public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
		// Logs the raw response string, or a notice when the bundle is null.
		QLog.i(TAG, "onSuccess("+ ActionType +")", (null==data)?"Data Empty~!!!!":data.getString("response"));
		if( null!=data ) {
			JSONObject objBody;
			try {
				objBody = new JSONObject(data.getString("response"));

				// Only a ResultCode equal to RESULT_OK goes on. Other codes, a JSONException from
				// a bad body or missing field, and a null bundle each become an onFail with their
				// own error code.
				if( ParserComm.RESULT_OK == objBody.getInt("ResultCode") ){
					// CODE_LOGIN is the only action handled here; any other action is ignored.
					switch (ParserComm.getAction(ActionType)) {
						case ParserComm.CODE_LOGIN:
							responseLogin(objBody);
							break;
						default:
							break;
					}
				} else {
					onFail(ActionType, command, ParserComm.WRONG_REQUEST, "\uc798\ubabb\ub41c \uc694\uccad\uac12\uc744 \uc804\uc1a1\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				onFail(ActionType, command, ParserComm.ERROR_PARSER, "\uc11c\ubc84\ub85c\ubd80\ud130 \ucda9\ub3cc\ub41c \uac12\uc774 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
			}
		} else {
			onFail(ActionType, command, ParserComm.ERROR_EMPTY, "\uc11c\ubc84\ub85c\ubd80\ud130 \ubc1b\uc740 \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
		}
	}


	@Override
	public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
		// The error code and message are ignored; every failure for this action sends the user to
		// the agreement screen.
		if ("MembersLogin".equals(ActionType)) {
			moveLoginPage();
		}
	}

	/**
	  *  @BriefDesctription : 서버에 로그인 요청을 전송한다.
	  *  @return 					NONE
	  **/
	private void requestLogin() {
		// doAction builds the JSON body and stores the raw reply under "response", the key that
		// onSuccess reads.
		new NetworkCommand(mContext, "MembersLogin", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
            	JSONObject param = new JSONObject();
            	
            	param.put("actionType", ActionType);
            	param.put("Type", 1);
            	param.put("MID", PrefsUtil.getMID(mContext));
            	param.put("PID", PrefsUtil.getPID(mContext));
            	// Same literal as currentVersion in responseLogin.
            	param.put("AppVersion", "1.0.3");

				// The phone number is read only with READ_PHONE_STATE granted; otherwise u_mobile
				// is sent empty.
				int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
				if(permissionCheck == PackageManager.PERMISSION_GRANTED){
					param.put("u_mobile", StringUtil.getPhoneNumber(mContext));
				} else {
					param.put("u_mobile", "");
				}
            	
            	Parser parser = new Parser(mContext);
            	String response = parser.RequestCommon(param);
            	
            	data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
	}

	/**
	 * Splits both strings on dots, subtracts the parts pairwise with a missing part counted as 0,
	 * and returns the first nonzero difference. The result is negative when current is older, 0
	 * when equal and positive when newer. For "1.2" against "1.2.0", every pair differs by 0, so
	 * the result is 0.
	 */
	private static int compareVersion(String current, String served) {
		String[] currentParts = current.split("\\.");
		String[] servedParts = served.split("\\.");
		for (int i = 0; i < Math.max(currentParts.length, servedParts.length); i++) {
			int diff = (i < currentParts.length ? MyFunc.ParseIntDefault(currentParts[i]) : 0)
					- (i < servedParts.length ? MyFunc.ParseIntDefault(servedParts[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/**
	*  @BriefDesctription : 서버로부터 회신된 전문 데이터 처리 및 설정
	*  @param 						JSONObject
	*  									서버로부터 전송된 JSONObject 값
	*  @return 					NONE
	**/
	private void responseLogin(JSONObject obj) throws JSONException {
		String currentVersion = "1.0.3";
		// Versions compare part by part as numbers. "1.0.3" against "1.0.4" or "1.0.10" is
		// negative and shows the update dialog.
		if (compareVersion(currentVersion, obj.getString("Version")) >= 0) {
			// Only an app version equal to or newer than the served one saves the MID and optional
			// settings and goes on to MainActivity.
			PrefsUtil.setMID(mContext, obj.getString("MID"));
			// MobileCallMenu is optional; without it, the saved value is left as it was.
			if( obj.has("MobileCallMenu") ) {
				PrefsUtil.setMobileCallMenu(mContext, obj.getInt("MobileCallMenu"));
			}

			// CURRENT_MSG_JOIN becomes 1 only when MsgOnCnt is 0 and MsgJoin is 1: counts 0 and 1
			// give 1, while 2 and 1 give 0. The flag stays unchanged when either key is missing.
			if (obj.has("MsgOnCnt") && obj.has("MsgJoin") ) {
				int cnt = obj.getInt("MsgOnCnt");
				int currentMsgJoin = obj.getInt("MsgJoin");

				Constract.CURRENT_MSG_JOIN = (cnt==0&&1==currentMsgJoin)?1:0;
			}

			moveMainPage();
		} else {
			// An older app version gets a dialog in which confirm opens the store page and cancel
			// closes the app; the MID is not saved in this branch.
			new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
			.setMessage(R.string.application_update)
			.setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateApplication();
				}
			}).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeApplication();
				}
			}).show();
		}
	}

	/**
	*  @BriefDesctription : 메인 화면으로 이동한다.
	*  @param 						NONE
	*  @return 					NONE
	**/
	private void moveMainPage() {
		// Finishing removes the splash, so Back from the main screen does not return to it.
		Intent intent = new Intent(mContext, MainActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	/**
	*  @BriefDesctription : 회원 로그인정보가 없을 경우 인트로 화면으로 이동한다.
	*  @param 						NONE
	*  @return 					NONE
	**/
	private void moveLoginPage() {
		// Finishes the splash in the same way before the agreement screen takes over.
		Intent intent = new Intent(mContext, AgreeActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	private void updateApplication() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens this package's page in the store app; it is started for a result so that
		// onActivityResult can retry the login.
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivityForResult(intent, RESULT_UPDATE);
	}

	private void closeApplication() {
		// Sends the task back, finishes and then ends this process.
		moveTaskToBack(true);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
