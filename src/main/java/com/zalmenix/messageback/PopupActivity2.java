/*
 * Shows the same popup layout as PopupActivity, but every field comes straight from intent extras,
 * so nothing is read from or written to the database. Send forwards the extras to
 * OnlySendMMSService and closes, while declining or a 20-second countdown just closes. A new
 * intent cancels the running countdown, reloads all fields, redraws and starts a fresh timer.
 */
package com.zalmenix.messageback;

import android.content.Intent;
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

import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

public class PopupActivity2 extends AppCompatActivity implements View.OnClickListener {
	private String TAG = PopupActivity2.class.getSimpleName();

	private CountDownTimer mTimer;
	/**
	 * Type labels, reloaded from popup_type before each setView.
	 */
	private String[] msgTypeName = new String[4];

	/**
	 * Copied from intent extras and passed back out unchanged in startSendService.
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
		msgTypeName = getResources().getStringArray(R.array.popup_type);	
		// Unlike PopupActivity, dashes are kept in the number.
		sendTo = getIntent().getStringExtra("SendTo");
		QLog.d(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_popup);

		// A missing extra leaves its field null, since getStringExtra returns null for an absent
		// key.
		MMSMessage = getIntent().getStringExtra("Message");
		serverId = getIntent().getStringExtra("ServerId");
		msgType = getIntent().getStringExtra("MsgType");
		MMSImageList = getIntent().getStringExtra("ImgList");	
		callName = getIntent().getStringExtra("CallName");

		setView();
		startTimer();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		QLog.d(TAG, "onNewIntent()");

		// Cancelling here lets startTimer below give the new message a full 20-second window.
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		msgTypeName = getResources().getStringArray(R.array.popup_type);	
		sendTo = intent.getStringExtra("SendTo");
		MMSMessage = intent.getStringExtra("Message");
		serverId = intent.getStringExtra("ServerId");
		msgType = intent.getStringExtra("MsgType");
		MMSImageList = intent.getStringExtra("ImgList");
		callName = intent.getStringExtra("CallName");

		setView();
		startTimer();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so onFinish does not call finish after the activity is destroyed.
		super.onDestroy();

		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Declining changes no stored state here; it only closes the popup.
		case R.id.imgbtn_not_send:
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
		// Same index rule as PopupActivity: a non-numeric msgType becomes 0 and picks the first
		// icon, color and label.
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

		((TextView)findViewById(R.id.txt_sendto)).setText(StringUtil.getBarNumberFormat(sendTo));

		// Colors for types 0 to 3, in the same order as the icon table above.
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
	 * The countdown is cancelled before the service starts, so a timeout cannot fire between
	 * sending and closing.
	 */
	public void startSendService() {
		QLog.d(TAG, "startSendService", "OnlySendMMSService~~!!!!!");
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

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
	 * Any existing timer is cancelled before another is built, so only one countdown runs at a
	 * time.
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
		// 20000 ms with 1000 ms ticks, shorter than the 35 seconds in PopupActivity; ticks only
		// log, and expiry just closes.
		mTimer = new CountDownTimer(20000L, 1000L) {
			public void onTick(long millisUntilFinished) {
				QLog.d(TAG, "TimerController() millisUntilFinished : " + millisUntilFinished);
			}

			public void onFinish() {
				killApplication();
			}
		};
		mTimer.start();
	}

	/**
	 * Only finishes this activity; no process is killed and no further message is loaded.
	 */
	public void killApplication() {
		finish();
	}

}
