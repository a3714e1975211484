/*
 * Shows a full-screen transparent popup for one pending message record and asks the user to send
 * it or not. The record is looked up in the local database by phone number and message type.
 * Sending hands the record's fields to OnlySendMMSService, while declining, Back or a 35-second
 * countdown marks the record SEND_FAIL. After either choice, killApplication asks the helper for
 * the records matching POP_START and shows the first one, so the popup works through them and
 * finishes only when the list is empty. One helper and writable connection, opened in onCreate and
 * closed in onDestroy, serve every lookup.
 */
package com.zalmenix.messageback;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.DBUtil;
import com.zalmenix.messageback.utils.StringUtil;

import java.util.ArrayList;

public class PopupActivity extends AppCompatActivity implements View.OnClickListener{
	private Context mContext;
	private String TAG = PopupActivity.class.getSimpleName();
	private CountDownTimer mTimer;
	/**
	 * Labels for the four message types, reloaded from the popup_type array before each setView.
	 */
	private String[] msgTypeName = new String[4];

	private DataBaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Record now on screen; startSendService and updateDBStatus change its state, and refreshView
	 * swaps in the next one.
	 */
	private MsgParam mMsgParam;

	/**
	 * These fields are copied from the shown record and passed unchanged as extras to
	 * OnlySendMMSService.
	 */
	private String MMSImageList = "";
	private String sendTo = "";
	private String msgType= "";
	private String MMSMessage = "";
	private String serverId = "";
	private String callName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QLog.e(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_popup);
		mContext = this;

		// dbHelper is null on a fresh instance, so onCreate opens the helper and a writable
		// connection here, and onDestroy closes both.
		if(dbHelper == null){
			dbHelper = new DataBaseHelper(mContext);
			db = dbHelper.getWritableDatabase();
		}

		msgTypeName = getResources().getStringArray(R.array.popup_type);	
		// Dashes are removed before the lookup, so "02-123-4567" is searched as "021234567".
		sendTo = getIntent().getStringExtra("SendTo").replaceAll("-", "");
		msgType = getIntent().getStringExtra("MsgType");

		mMsgParam = dbHelper.getMsgParamForNum(db, sendTo, msgType);

		// Only a record still in POP_START fills the fields and starts the countdown. Any other
		// state closes the popup.
		if(MsgParam.POP_START.equals(mMsgParam.getMsg_state())) {

			serverId = mMsgParam.getServerID();
			callName = mMsgParam.getCallName();
			MMSMessage = mMsgParam.getMmsMessage();
			MMSImageList = mMsgParam.getMmsImgList();

			setView();
			startTimer();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stores this activity in GlobalApplication; onDestroy clears the reference again.
		GlobalApplication.setCurrentActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		QLog.d(TAG, "onNewIntent()");
		// The running countdown is cancelled first, so a record loaded below starts a fresh
		// 35-second window.
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		msgTypeName = getResources().getStringArray(R.array.popup_type);	
		sendTo = intent.getStringExtra("SendTo").replaceAll("-", "");
		msgType = intent.getStringExtra("MsgType");

		mMsgParam = dbHelper.getMsgParamForNum(db, sendTo, msgType);

		if(MsgParam.POP_START.equals(mMsgParam.getMsg_state())) {
			serverId = mMsgParam.getServerID();
			callName = mMsgParam.getCallName();
			MMSMessage = mMsgParam.getMmsMessage();
			MMSImageList = mMsgParam.getMmsImgList();

			setView();
			startTimer();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the timer, helper and connection from onCreate and clears the current-activity
		// reference set in onResume.
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(dbHelper != null){
			dbHelper.close();
			dbHelper = null;
		}

		if(db != null){
			db.close();
			db = null;
		}

		GlobalApplication.currentActivity = null;

		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Cancelling after finishing keeps a pending countdown from later running onFinish, which
		// would update the database and look for the next record.
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as declining: the record becomes SEND_FAIL and the next matching record, if
		// any, is shown.
		updateDBStatus();
		killApplication();
	}

	@Override
	public void onClick(View v) {
		// Both buttons end in killApplication, which loads the next matching record or finishes.
		switch (v.getId()) {
		case R.id.imgbtn_not_send:
			updateDBStatus();
			killApplication();
			break;
		case R.id.imgbtn_send:
			startSendService();
			killApplication();
			break;

		default:
			break;
		}
	}

	private void setView() {
		QLog.d(TAG, "setView()");
		// msgType is used as an index into the four-entry icon, color and label tables, and a
		// non-numeric value falls back to 0. For example, "2" picks send_popup_missed, the third
		// color and msgTypeName[2].
		int type =0;
		try {
			type = Integer.parseInt(msgType);
		} catch (Exception e) {
			type =0;
		}

		int[] resMsgType = new int[] { 
				R.drawable.send_popup_incomming, 
				R.drawable.send_popup_outgoing, 
				R.drawable.send_popup_missed, 
				R.drawable.send_popup_rest 
		};
		((ImageView)findViewById(R.id.img_type)).setImageResource(resMsgType[type]);

		String displayName;
		displayName = StringUtil.getBarNumberFormat(sendTo);
		// The dash-formatted number is shown only when the stored call name equals this fixed
		// literal; any other call name is shown as is.
		if("주소록 목록 외 전화번호".equals(callName))
		{
			displayName = StringUtil.getBarNumberFormat(sendTo);
		} else {
			displayName = callName;
		}

		((TextView)findViewById(R.id.txt_sendto)).setText(displayName);

		int[] color = new int[] {
				Color.argb(255, 95, 190, 58),
				Color.argb(255, 192, 47, 183), 
				Color.argb(255, 220, 113, 76), 
				Color.argb(255, 245, 195, 67),
		};
		((TextView)findViewById(R.id.txt_type)).setTextColor(color[type]);
		((TextView)findViewById(R.id.txt_type)).setText(msgTypeName[type]);

		((ImageButton)findViewById(R.id.imgbtn_not_send)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.imgbtn_send)).setOnClickListener(this);
	}

	/**
	 * The countdown is stopped first so it cannot mark the record SEND_FAIL after the send has
	 * begun; the state is then set to POP_SEND_SERVICE before the service starts.
	 */
	public void startSendService() {
		QLog.d(TAG, "startSendService", "OnlySendMMSService~~!!!!!");
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		DBUtil.changeMsgState(mContext, mMsgParam, MsgParam.POP_SEND_SERVICE);

		QLog.i(TAG, "startSendService", "msgType : " + mMsgParam.getMsgType());

		Intent intent_mms = new Intent(getApplicationContext(), OnlySendMMSService.class);
		intent_mms.putExtra("SendTo", sendTo);
		intent_mms.putExtra("Message", MMSMessage);
		intent_mms.putExtra("ServerId", serverId);
		intent_mms.putExtra("MsgType", msgType);
		intent_mms.putExtra("ImgList", MMSImageList);
		intent_mms.putExtra("CallName", callName);
		getApplicationContext().startService(intent_mms);
	}
	

	/**
	 * Any earlier timer is cancelled before a new one is built, so each popup runs at most one
	 * countdown.
	 */
	private void startTimer() {
		QLog.d(TAG, "startTimer()");
		if(mTimer == null) {
			TimerController();
		} else {
			mTimer.cancel();
			mTimer = null;

			TimerController();
		}
	}

	private void TimerController() {
		// Counts 35000 ms with a 1000 ms tick; ticks only log, and expiry is handled the same way
		// as a decline.
		mTimer = new CountDownTimer(35000L, 1000L) {
			public void onTick(long millisUntilFinished) {
				QLog.d(TAG, "TimerController() millisUntilFinished : " + millisUntilFinished);
			}

			public void onFinish() {
				QLog.d(TAG, "TimerController() onFinish");
                // 문자가 전송되지 않았을 경우 DB의 상태값을 전송 실패로 변경하여 준다.
				updateDBStatus();
				killApplication();
			}
		};
		mTimer.start();
	}

	/**
	 * Loads another record into the same activity: it reloads labels, copies the fields, redraws
	 * and restarts the 35-second countdown. sendTo is taken as stored, with no dash removal.
	 */
	public void refreshView(MsgParam mp) {
		msgTypeName = getResources().getStringArray(R.array.popup_type);
		mMsgParam = mp;
		sendTo = mp.getTo_number();
		serverId = mp.getServerID();
		msgType = mp.getMsgType();
		callName = mp.getCallName();
		MMSMessage = mp.getMmsMessage();
		MMSImageList = mp.getMmsImgList();

		setView();
		startTimer();
	}
	
	public void updateDBStatus() {
		// Shared by decline, Back and timeout.
		DBUtil.changeMsgState(mContext, mMsgParam, MsgParam.SEND_FAIL);
	}

	public void killApplication() {
		// Every stored record is logged with its number, type and state; the list is not used
		// otherwise.
		ArrayList<MsgParam> datas = dbHelper.getMsgList(db);
		for(int i = 0; i< datas.size(); i++){
			QLog.i(TAG, "killApplication", "datas : " + i  +
					" : phoneNum : " + datas.get(i).getTo_number() +
					" : msgtype : " + datas.get(i).getMsgType() +
					" : msg_state : " + datas.get(i).getMsg_state());
		}
		
		// When the list is not empty, its first record replaces the current one and the popup
		// stays open; an empty list finishes this activity only, and the process is not killed.
		ArrayList<MsgParam> resendList = dbHelper.getMsgListForSendBefore(db, MsgParam.POP_START);
		if(resendList.size()>0){
			refreshView(resendList.get(0));
		} else {
			finish();
		}
	}

}
