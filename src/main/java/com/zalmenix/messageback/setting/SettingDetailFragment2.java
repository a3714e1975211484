/*
 * Drives a settings screen for one call type, chosen by the SET_MODE argument, where the user
 * edits the automatic message's schedule, text, up to three images and which other call types
 * share it. initView binds the views and sets up three parallel per-slot lists: thumbImages,
 * currentImagePathList and responsePathList. It ends by requesting the stored settings, and
 * onSuccess routes each server reply by action type to the method that fills the form or closes
 * the screen. The save button turns the form back into one request, multipart when new images must
 * be uploaded. Images arrive from the camera or gallery through onActivityResult; server images
 * are cached in a dot-prefixed per-mode folder and placed into slots through mHandler after
 * download.
 */
package com.zalmenix.messageback.setting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zalmenix.messageback.MainActivity;
import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.dialog.BigImgDialog;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.RealPathUtil;
import com.zalmenix.messageback.utils.ResizeAnimation;
import com.zalmenix.messageback.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상세설정화면
 */
public class SettingDetailFragment2 extends Fragment implements View.OnClickListener, View.OnTouchListener,
		NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {
	private String TAG = SettingDetailFragment2.class.getSimpleName();

	private OnFragmentInteractionListener mListener;

	/* 설정모드 변수들 */
	private String[] MODE_ARRAY; // 설정모드 이름 array
	/**
	 * Read from resources in initView. Entry i is the title for MODE_ARRAY entry i, and that same
	 * index i is the "type" number sent to the server and picks which copy toggle is locked.
	 */
	private String[] MODE_TITLE; // 설정모드별 설정화면 title array(받는전화, 보낸전화, 부재중전화, 차단전화)
	/**
	 * Mode key taken from the SET_MODE argument and matched case-insensitively against MODE_ARRAY.
	 * The exact value "refuse" switches the form to the weekday and date layout instead of start
	 * and end times.
	 */
	private String currentMode = "incomming"; // 현재 설정모드 array option값
	/// 주중 설정
	private ToggleButton toggle_rest_on_off; // 주중 요일별 ON/OFF toggle 버튼
	/**
	 * Seven weekday toggles, added in Monday-to-Sunday order; that order defines the comma list
	 * built by getWeek and read by setWeek.
	 */
	private ArrayList<ToggleButton> datePattern; // toggle button 배열
	private String[] array_ampm = { "오전", "오후" };
	private TextView txt_start_date; // 주중 설정 시작 날짜
	private TextView txt_end_date; // 주중 설정 끝 날짜
	/**
	 * Collapsed to height 0 when all-day is switched on and grown back to expandHeight when it is
	 * switched off, by the two animation methods.
	 */
	private LinearLayout linear_time_set; // 하루종일 Toggle Button을 감싸고 있는 Layout, 애니메이션 등에 사용되는 변
											// 수
	private LinearLayout linear_all_day; // 하루종일 toggle 버튼을 제어할 수 있는 layout
	private ToggleButton toggle_all_day; // 하루종일을 toggle하여 시작/종료 시간을 hide 시킨다.
	private TextView txt_start_am_pm; // 오전 오후를 선택할 수 있는 spinner(시작 시간)
	private TextView txt_start_time; // 시간을 선택할 수 있는 spinner
	private TextView txt_end_am_pm; // 오전 오후를 선택할 수 있는 spinner(종료 시간)
	private TextView txt_end_time; // 종료 시간을 선택할 수 있는 spinner
	//// 애니메이션과 height동일시키기 위한 변수
	private int expandHeight = 0; // 시간 layout의 height값을 가지고 있는 변수

	/* 컨텐츠 탭 */
	private ScrollView scroll_main; // 설정화면 전체가 scroll 되는 layout
	private EditText edt_contents; // 메시지 컨텐츠가 작성되는 Edittext
	/**
	 * Shows the length of the contents in bytes, not characters, followed by a slash. With
	 * Android's default UTF-8, "abc" shows "3/" and two Hangul syllables show "6/". The watcher is
	 * attached by addTextWatcher only after the stored settings are applied, and detached by
	 * removeTextWatcher.
	 */
	private TextWatcher contentsWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (StringUtil.isEmpty(s.toString()) == false) {
				byte[] bStr = s.toString().getBytes();
				int counter = bStr.length;
				txt_contents_count.setText(counter + "/");
			} else {
				txt_contents_count.setText("0/");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private TextView txt_contents_count; // 입력된 컨텐츠의 글자 수 계산 (ex. 0/80, 70/80)
	private ToggleButton toggle_add_smartreview; // 컨텐츠에 스마트 리뷰 노출 체크
	private ToggleButton toggle_add_homepage; // 컨텐츠에 홈페이지 정보 노출 체크
	private EditText edt_homepage; // 홈페이지 URL 작성

	/** 이미지 항목들 */
	private ImageView img_big; // 크게 보여지는 이미지.
	private LinearLayout linear_normal; // 시작/종료 시간을 설정하는 layout(일반 문자)
	private LinearLayout linear_refused; // 요일, 날짜를 설정하는 layout(거절문자)
	private ArrayList<ThumbImage> thumbImages; // 썸네일 형태를 가진 프레임 layout의 list
	/**
	 * One entry per thumbnail slot, kept at three. An empty string marks an empty slot; otherwise
	 * it holds a local file path, or the server image path that fileCheck stored until the
	 * download is applied.
	 */
	private ArrayList<String> currentImagePathList; // 썸네일에서 보여지고 있는 image들의 상태값
	/**
	 * Per-slot record of images that came from the server, holding either the server path or the
	 * cached local path. requestMsgSetContents compares only file names against it to decide which
	 * slots the server already has.
	 */
	private ArrayList<String> responsePathList; // 서버에서 응답받은 이미지 리스트
	private int currentTappedIndex = 0; // 현재 선택되어있는 썸네일 (0,1,2)
	/**
	 * Slot that the next camera or gallery result fills. getContentsImage sets it before the
	 * chooser opens and onActivityResult reads it, so it must not change in between.
	 */
	private int currentImageIndex = 0;

	private String mCameraPhotoPath;
	/**
	 * File Uri passed to the camera as EXTRA_OUTPUT from Lollipop on. onActivityResult reads its
	 * path when the camera returns no data Uri.
	 */
	private Uri mOutputFileUri;

	/* 전화 타입 체크 */
	private ToggleButton toggle_copy_incomming; // 받는전화 추가/해제 toggle button
	private ToggleButton toggle_copy_outgoing; // 보낸전화 추가/해제 toggle button
	private ToggleButton toggle_copy_missed; // 부재중전화 추가/해제 toggle button
	private ToggleButton toggle_copy_refused; // 차단전화 추가/해제 toggle button

	/* 모든 설정 하단의 버튼 항목 */
	private Button btn_all_clear; // 설정을 취소하고 이전 화면으로 돌아가는 Button
	private Button btn_all_save; // 현재 모든 값들을 서버로 보내 수정하는 Button

	/**
	 * Host activity, captured at the start of initView. Later code casts it to MainActivity, so
	 * the fragment must be hosted by one.
	 */
	private Context mContext;

	/**
	 * Empty public constructor, the form the fragment framework needs to recreate the fragment.
	 */
	public SettingDetailFragment2() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_setting_detail, container, false);
		// Every view field and list is bound inside initView, so none of them is usable before
		// onCreateView has run.
		initView(view);
		return view;
	}

	/**
	 * Forwards the Uri to the host only while attached; mListener is null before onAttach and
	 * after onDetach.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast with a RuntimeException when the host does not implement
		// OnFragmentInteractionListener.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so onButtonPressed does nothing once the host is gone.
		mListener = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GET_PICTURE_URL && resultCode == Activity.RESULT_OK) {
			try {
				// Resolves the gallery content Uri to a file path. Any exception, including one
				// from a null result intent, is printed and the slot keeps its previous state.
				String currentFilePath = RealPathUtil.getRealPath(mContext, data.getData());
				currentTappedIndex = currentImageIndex;
				currentImagePathList.set(currentImageIndex, currentFilePath);
				thumbImages.get(currentImageIndex).setFilePath(currentFilePath);
				thumbImages.get(currentImageIndex).setFileName(StringUtil.getFileName(currentFilePath));
				thumbImages.get(currentImageIndex).setBtnDeleteImgSel(true);
				ImageLoader.getInstance().displayImage("file://" + currentFilePath,
						thumbImages.get(currentImageIndex).getImgContents(), Constract.GLOBAL_OPTION);
				ImageLoader.getInstance().displayImage("file://" + currentFilePath, img_big, Constract.GLOBAL_OPTION);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Checked separately from the gallery case; a result carries one request code, so at most
		// one of the two blocks runs.
		if (requestCode == GET_SHOT_URL && resultCode == Activity.RESULT_OK) {
			currentTappedIndex = currentImageIndex;
			// A null intent or one without a data Uri means the camera wrote to the EXTRA_OUTPUT
			// file set in getCameraShot, so the path comes from mOutputFileUri; otherwise it comes
			// from the returned data Uri.
			if (data == null || data.getData() == null) {
				String currentFilePath = mOutputFileUri.getPath();
				currentImagePathList.set(currentImageIndex, currentFilePath);
				thumbImages.get(currentImageIndex).setFilePath(currentFilePath);
				thumbImages.get(currentImageIndex).setFileName(StringUtil.getFileName(currentFilePath));
				thumbImages.get(currentImageIndex).setBtnDeleteImgSel(true);
				ImageLoader.getInstance().displayImage("file://" + currentFilePath,
						thumbImages.get(currentImageIndex).getImgContents(), Constract.GLOBAL_OPTION);
				ImageLoader.getInstance().displayImage("file://" + currentFilePath, img_big, Constract.GLOBAL_OPTION);
			} else {
				String currentFilePath = RealPathUtil.getRealPath(mContext, data.getData());
				currentImagePathList.set(currentImageIndex, currentFilePath);
				thumbImages.get(currentImageIndex).setFilePath(currentFilePath);
				thumbImages.get(currentImageIndex).setFileName(StringUtil.getFileName(currentFilePath));
				thumbImages.get(currentImageIndex).setBtnDeleteImgSel(true);
				ImageLoader.getInstance().displayImage("file://" + currentFilePath,
						thumbImages.get(currentImageIndex).getImgContents(), Constract.GLOBAL_OPTION);
				ImageLoader.getInstance().displayImage("file://" + currentFilePath, img_big, Constract.GLOBAL_OPTION);
			}
		}
	}

	/**
	 * EditText touch eevent(스크롤 처리를 위한 event)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Also receives touches for scroll_main. Acts only once the editor holds more than 18
		// lines. On press the editor's parent is told not to intercept, so drags scroll the text
		// instead of the page; on release interception is allowed again. Returning false leaves
		// normal touch handling to the view.
		if (18 < edt_contents.getLineCount()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroll_main.getParent().requestDisallowInterceptTouchEvent(false);
				edt_contents.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				scroll_main.getParent().requestDisallowInterceptTouchEvent(true);
				edt_contents.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Routes every click registered in initView and in ThumbImage.setOnListener by view id.
		// The smart-review and homepage toggles are registered but have no case here, so a click
		// only changes their checked state.
		switch (v.getId()) {
		case R.id.txt_start_date: // 주중 설정 시작 날짜 선택
		case R.id.txt_end_date: // 주중 설정 종료 날짜 선택
			showDatePicker(v.getId());
			break;
		case R.id.imgbtn_expand: // 현재 선택된 이미지 크게보기
			// Opens the enlarged view with the current slot's path, which is an empty string when
			// that slot has no image.
			String filepath = thumbImages.get(currentImageIndex).getFilePath();
			new BigImgDialog(mContext, filepath).show();
			break;
		case R.id.linear_all_day: // layout touch event
			// No break: tapping the surrounding layout flips the toggle and then falls through to
			// the toggle case, so both paths run the same open or close animation for the new
			// state.
			toggle_all_day.setChecked(!toggle_all_day.isChecked());
		case R.id.toggle_all_day: // 하루종일 ON/OFF
			if (toggle_all_day.isChecked()) {
				closeAnimation_ver(linear_time_set);
			} else {
				openAnimation_ver(linear_time_set);
			}
			break;
		case R.id.txt_start_am_pm: // 시작 시간 오전/오후 선택
		case R.id.txt_start_time: // 시작 시간 선택
		case R.id.txt_end_am_pm: // 종료 시간 오전/오후 선택
		case R.id.txt_end_time: // 종료 시간 선택
			showTimePicker(v.getId());
			break;
		case R.id.toggle_rest_on_off: // 요청 시 주중 설정 On/Off
			// The toggle has already flipped its checked state by the time onClick runs, so the
			// request sends the new value; a failed request flips it back in responseRestOnOff.
			requestRestOnOff();
			break;
		case R.id.frame_add_thumb01: // 썸네일 - 미리보기 이미지 추가
		case R.id.frame_add_thumb02:
		case R.id.frame_add_thumb03:
			getContentsImage(v.getId());
			break;
		case R.id.btn_thumb01: // 썸네일 - 미리보기 이미지 삭제
		case R.id.btn_thumb02:
		case R.id.btn_thumb03:
			deleteImage(v.getId());
			break;
		case R.id.btn_all_clear: // 설정 취소 후 이전 화면으로 이동
			// The watcher is detached before leaving so it stops writing to the counter.
			removeTextWatcher();
			((MainActivity) mContext).onBackPressed();
			break;
		case R.id.btn_all_save: // 모든 설정 값 저장
			// Sends the whole form; on a successful reply responseMsgSetContents closes the
			// screen.
			requestMsgSetContents();
			break;
		}
	}

	/**
	 * 시간 picker 시작/종료 시간을 선택한다.
	 * 
	 * @param id
	 *            시작/종료 확인
	 */
	private void showTimePicker(final int id) {
		// Defaults to the current time when the field is empty; otherwise the shown 12-hour text
		// is turned back into 24-hour form for the dialog.
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);

		if (R.id.txt_start_time == id || R.id.txt_start_am_pm == id) {
			if (!StringUtil.isEmpty(txt_start_time.getText().toString())) {
				String[] time = txt_start_time.getText().toString().split(":");
				hour = Integer.parseInt(time[0]);
				// 오전 오후 맞추기
				if ("오후".equals(txt_start_am_pm.getText().toString()) && 12 != hour) {
					// PM adds 12 except at 12 itself: "오후" with "03:30" opens the dialog at 15:30,
					// and "오후" with "12:10" at 12:10. An AM hour is passed on as shown.
					hour += 12;
				}
				min = Integer.parseInt(time[1]);
			}
		} else if (R.id.txt_end_time == id || R.id.txt_end_am_pm == id) {
			if (!StringUtil.isEmpty(txt_end_time.getText().toString())) {
				String[] time = txt_end_time.getText().toString().split(":");
				hour = Integer.parseInt(time[0]);
				// 오전 오후 맞추기
				if ("오후".equals(txt_end_am_pm.getText().toString()) && 12 != hour) {
					hour += 12;
				}
				min = Integer.parseInt(time[1]);
			}
		}

		// The last argument false puts the dialog in 12-hour display, but onTimeSet still reports
		// the hour as 0-23, which the listener converts back to a label and an hour.
		TimePickerDialog pickerDlg = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (R.id.txt_start_time == id || R.id.txt_start_am_pm == id) {
					// Hours 13-23 lose 12 and hour 12 stays, both labelled PM; 0-11 are labelled
					// AM unchanged. So 15:05 shows "오후" "03:05", 12:00 shows "오후" "12:00" and 0:05
					// shows "오전" "00:05".
					if (12 <= hourOfDay) {
						if (13 <= hourOfDay) {
							hourOfDay = hourOfDay - 12;
						}
						txt_start_am_pm.setText("오후");
					} else {
						txt_start_am_pm.setText("오전");
					}
					txt_start_time.setText(String.format("%02d:%02d", hourOfDay, minute));
				} else if (R.id.txt_end_time == id || R.id.txt_end_am_pm == id) {
					if (12 <= hourOfDay) {
						if (13 <= hourOfDay) {
							hourOfDay = hourOfDay - 12;
						}
						txt_end_am_pm.setText("오후");
					} else {
						txt_end_am_pm.setText("오전");
					}
					txt_end_time.setText(String.format("%02d:%02d", hourOfDay, minute));
				}
			}
		}, hour, min, false);
		pickerDlg.show();
	}

	/**
	 * 달력 picker를 띄워 날짜 선택 시작/종료 날짜 선택
	 * 
	 * @param id
	 *            시작/종료 날짜 확인 구분
	 */
	private void showDatePicker(final int id) {
		// The fields hold yyyy-MM-dd. Calendar months are zero-based, so one is subtracted when
		// parsing and added back when formatting; an empty field opens the dialog on today.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		if (R.id.txt_start_date == id) {
			if (!StringUtil.isEmpty(txt_start_date.getText().toString())) {
				String[] dates = txt_start_date.getText().toString().split("-");
				year = Integer.parseInt(dates[0]);
				month = Integer.parseInt(dates[1]) - 1;
				day = Integer.parseInt(dates[2]);
			}
		} else if (R.id.txt_end_date == id) {
			if (!StringUtil.isEmpty(txt_end_date.getText().toString())) {
				String[] dates = txt_end_date.getText().toString().split("-");
				year = Integer.parseInt(dates[0]);
				month = Integer.parseInt(dates[1]) - 1;
				day = Integer.parseInt(dates[2]);
			}
		}

		DatePickerDialog dateDlg = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Whichever date is picked, the other is pulled along when the two would be out of
				// order: a start later than the current end also becomes the end, and an end
				// earlier than the current start also becomes the start. When the other field is
				// empty its Calendar keeps today's date.
				Calendar stCal = Calendar.getInstance();
				Calendar edCal = Calendar.getInstance();
				if (R.id.txt_start_date == id) {
					stCal.set(Calendar.YEAR, year);
					stCal.set(Calendar.MONTH, month);
					stCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					if (!StringUtil.isEmpty(txt_end_date.getText().toString())) {
						String[] dates = txt_end_date.getText().toString().split("-");
						edCal.set(Calendar.YEAR, Integer.parseInt(dates[0]));
						edCal.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
						edCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
					}

					txt_start_date.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
					if (stCal.getTimeInMillis() > edCal.getTimeInMillis()) {
						txt_end_date.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
					}
				} else if (R.id.txt_end_date == id) {
					edCal.set(Calendar.YEAR, year);
					edCal.set(Calendar.MONTH, month);
					edCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					if (!StringUtil.isEmpty(txt_start_date.getText().toString())) {
						String[] dates = txt_start_date.getText().toString().split("-");
						stCal.set(Calendar.YEAR, Integer.parseInt(dates[0]));
						stCal.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
						stCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
					}

					txt_end_date.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
					if (stCal.getTimeInMillis() > edCal.getTimeInMillis()) {
						txt_start_date.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
					}
				}
			}
		}, year, month, day);
		dateDlg.show();
	}

	/**
	 * 선택된 이미지 썸네일을 삭제한다.
	 * 
	 * @param id
	 *            삭제할 썸네일 이미지 선택 구분
	 */
	private void deleteImage(int id) {
		int index = 0;

		switch (id) {
		case R.id.btn_thumb01:
			index = 0;
			break;
		case R.id.btn_thumb02:
			index = 1;
			break;
		case R.id.btn_thumb03:
			index = 2;
			break;
		}

		// The chosen slot is cleared first, then the remaining slots are compacted so that filled
		// slots stay at the front.
		currentImagePathList.set(index, "");
		thumbImages.get(index).setFileName("");
		thumbImages.get(index).setFilePath("");
		thumbImages.get(index).getImgContents().setImageResource(R.drawable.empty_image);
		thumbImages.get(index).setBtnDeleteImgSel(false);

		// The last slot has nothing after it to move. One forward pass moves each filled slot into
		// an empty one just before it: deleting slot 0 of [A,B,C] goes [,B,C], then [B,,C], then
		// [B,C,]; deleting slot 1 gives [A,C,].
		if (2 != index) {
			for (int i = 0; i < currentImagePathList.size() - 1; i++) {
				if (StringUtil.isEmpty(currentImagePathList.get(i))
						&& !StringUtil.isEmpty(currentImagePathList.get(i + 1))) {
					currentImagePathList.set(i, currentImagePathList.get(i + 1));
					currentImagePathList.set(i + 1, "");
					String path = thumbImages.get(i + 1).getFilePath();
					thumbImages.get(i).setFilePath(path);
					thumbImages.get(i).setFileName(StringUtil.getFileName(path));
					thumbImages.get(i).setBtnDeleteImgSel(true);
					// setImageContent loads the moved picture and also marks the slot "exist",
					// matching setBtnDeleteImgSel(true) above.
					thumbImages.get(i).setImageContent(path);

					thumbImages.get(i + 1).setFilePath("");
					thumbImages.get(i + 1).setFileName("");
					// The vacated slot shows the placeholder and its Status returns to "empty", so
					// tapping it opens the image chooser again.
					thumbImages.get(i + 1).getImgContents().setImageResource(R.drawable.empty_image);
					thumbImages.get(i + 1).setBtnDeleteImgSel(false);
				}
			}
		}
		// Reloads every slot that still has a path, after the shuffle.
		displayFirst(index);
	}

	/**
	 * 이미지 삭제 후 남아있는 썸네일 이미지들을 다시 표시한다.
	 * 
	 * @param delIndex
	 *            선택된 이미지 index 번호
	 */
	private void displayFirst(int delIndex) {
		if (delIndex == currentImageIndex && delIndex != 0 && 1 == delIndex) {

		}
		// Only slots with a path are reloaded; cleared slots keep the placeholder set in
		// deleteImage.
		for (int i = 0; i < thumbImages.size(); i++) {
			if (!StringUtil.isEmpty(thumbImages.get(i).getFilePath())) {
				thumbImages.get(i).setImageContent(thumbImages.get(i).getFilePath());
			}
		}
	}

	/**
	 * 사용자가 선택한 썸네일 이미지를 가져온다.
	 * 
	 * @param id
	 *            사용자가 선택한 썸네일 이미지 구분 번호
	 */
	private void getContentsImage(int id) {
		// Frame ids map to slots 0-2; any other id keeps the previous currentImageIndex.
		switch (id) {
		case R.id.frame_add_thumb01:
			currentImageIndex = 0;
			break;
		case R.id.frame_add_thumb02:
			currentImageIndex = 1;
			break;
		case R.id.frame_add_thumb03:
			currentImageIndex = 2;
			break;
		}

		// A filled slot is only selected: its frame is highlighted, the others are cleared, and
		// its file is shown in img_big without opening any chooser.
		if ("exist".equals(thumbImages.get(currentImageIndex).Status)) {
			currentTappedIndex = currentImageIndex; // 선택된 구분값
			for (ThumbImage ti : thumbImages) {
				ti.setSelected(false);
			}
			thumbImages.get(currentImageIndex).setSelected(true);
			ImageLoader.getInstance().displayImage("file://" + thumbImages.get(currentImageIndex).getFilePath(),
					img_big, Constract.GLOBAL_OPTION);
		} else {
			// From API 23 on, storage and camera permissions are checked first and the chooser
			// opens at once or after they are granted; older versions open the chooser directly.
			if (23 <= Build.VERSION.SDK_INT) {
				checkPermissions();
			} else {
				getPhotoContents();
			}
		}
	}

	/**
	 * init method
	 */
	private void initView(View view) {
		// mContext must be set before anything that uses it, including the resource arrays and
		// font setup below.
		mContext = getActivity();
		MODE_ARRAY = mContext.getResources().getStringArray(R.array.array_mode);
		MODE_TITLE = mContext.getResources().getStringArray(R.array.array_mode_title);

		StringUtil.overrideFonts(mContext, view, null);

		/* scroll layout 설정 */
		scroll_main = view.findViewById(R.id.scroll_main);
		scroll_main.setOnTouchListener(this);

		/* 시간 탭 설정 */
		linear_refused = view.findViewById(R.id.linear_refused);
		linear_normal = view.findViewById(R.id.linear_normal);
		toggle_rest_on_off = view.findViewById(R.id.toggle_rest_on_off);
		toggle_rest_on_off.setOnClickListener(this);
		// Added in Monday-to-Sunday order; getWeek and setWeek depend on this order.
		datePattern = new ArrayList<>();
		datePattern.add((ToggleButton) view.findViewById(R.id.toggle_date_mon));
		datePattern.add((ToggleButton) view.findViewById(R.id.toggle_date_tue));
		datePattern.add((ToggleButton) view.findViewById(R.id.toggle_date_wed));
		datePattern.add((ToggleButton) view.findViewById(R.id.toggle_date_thr));
		datePattern.add((ToggleButton) view.findViewById(R.id.toggle_date_fri));
		datePattern.add((ToggleButton) view.findViewById(R.id.toggle_date_set));
		datePattern.add((ToggleButton) view.findViewById(R.id.toggle_date_sun));
		// 시작 날짜 설정
		txt_start_date = view.findViewById(R.id.txt_start_date);
		txt_start_date.setOnClickListener(this);
		// 종료 날짜 설정
		txt_end_date = view.findViewById(R.id.txt_end_date);
		txt_end_date.setOnClickListener(this);
		// 하루 종일 설정
		linear_all_day = view.findViewById(R.id.linear_all_day);
		linear_all_day.setOnClickListener(this);
		toggle_all_day = view.findViewById(R.id.toggle_all_day);
		toggle_all_day.setOnClickListener(this);
		// 시작 시간 설정
		txt_start_am_pm = view.findViewById(R.id.txt_start_am_pm);
		txt_start_am_pm.setOnClickListener(this);
		txt_start_time = view.findViewById(R.id.txt_start_time);
		txt_start_time.setOnClickListener(this);
		// 종료 시간 설정
		txt_end_am_pm = view.findViewById(R.id.txt_end_am_pm);
		txt_end_am_pm.setOnClickListener(this);
		txt_end_time = view.findViewById(R.id.txt_end_time);
		txt_end_time.setOnClickListener(this);

		/* 컨텐츠 탭 설정 */
		// 컨턴츠 글자 수 처리.
		edt_contents = view.findViewById(R.id.edt_contents);
		edt_contents.setOnTouchListener(this);
		txt_contents_count = view.findViewById(R.id.txt_contents_count);
		toggle_add_smartreview = view.findViewById(R.id.toggle_add_smartreview);
		toggle_add_smartreview.setOnClickListener(this);
		toggle_add_homepage = view.findViewById(R.id.toggle_add_homepage);
		toggle_add_homepage.setOnClickListener(this);
		edt_homepage = view.findViewById(R.id.edt_homepage);

		// 컨텐츠 이미지를 추가하고 변경 가능하도록 함
		img_big = view.findViewById(R.id.img_big);
		((ImageButton) view.findViewById(R.id.imgbtn_expand)).setOnClickListener(this);
		// Three slots built the same way. Their list position is the slot index used by every
		// per-slot list and by the frame and button id cases in onClick and deleteImage.
		thumbImages = new ArrayList<>();

		ThumbImage thumbs01 = new ThumbImage();
		thumbs01.setFrameClicker((FrameLayout) view.findViewById(R.id.frame_add_thumb01));
		thumbs01.setImgContents((ImageView) view.findViewById(R.id.img_thumb01));
		thumbs01.setBtnDeleteImg((Button) view.findViewById(R.id.btn_thumb01));
		thumbs01.setFrames(view.findViewById(R.id.view_thumb01));
		thumbImages.add(thumbs01);

		ThumbImage thumbs02 = new ThumbImage();
		thumbs02.setFrameClicker((FrameLayout) view.findViewById(R.id.frame_add_thumb02));
		thumbs02.setImgContents((ImageView) view.findViewById(R.id.img_thumb02));
		thumbs02.setBtnDeleteImg((Button) view.findViewById(R.id.btn_thumb02));
		thumbs02.setFrames(view.findViewById(R.id.view_thumb02));
		thumbImages.add(thumbs02);

		ThumbImage thumbs03 = new ThumbImage();
		thumbs03.setFrameClicker((FrameLayout) view.findViewById(R.id.frame_add_thumb03));
		thumbs03.setImgContents((ImageView) view.findViewById(R.id.img_thumb03));
		thumbs03.setBtnDeleteImg((Button) view.findViewById(R.id.btn_thumb03));
		thumbs03.setFrames(view.findViewById(R.id.view_thumb03));
		thumbImages.add(thumbs03);

		responsePathList = new ArrayList<>();

		currentImagePathList = new ArrayList<>();
		int i = 0;
		// Gives currentImagePathList and responsePathList the same length as thumbImages, one
		// empty string per slot, so the later set(i) calls for i in 0-2 stay in range.
		for (i = 0; i < thumbImages.size(); i++) {
			thumbImages.get(i).setOnListener(this);
			currentImagePathList.add("");
			responsePathList.add("");
		}

		/* 전화 체크 설정 */
		toggle_copy_incomming = view.findViewById(R.id.toggle_copy_incomming);
		toggle_copy_outgoing = view.findViewById(R.id.toggle_copy_outgoing);
		toggle_copy_missed = view.findViewById(R.id.toggle_copy_missed);
		toggle_copy_refused = view.findViewById(R.id.toggle_copy_refused);

		/* layout 크기 설정 */
		btn_all_clear = view.findViewById(R.id.btn_all_clear);
		btn_all_clear.setOnClickListener(this);
		btn_all_save = view.findViewById(R.id.btn_all_save);
		btn_all_save.setOnClickListener(this);

		linear_time_set = view.findViewById(R.id.linear_time_set);
		// Measuring with UNSPECIFIED specs gives the time block's natural height before any layout
		// pass; it is kept in expandHeight as the target height of openAnimation_ver.
		linear_time_set.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		expandHeight = linear_time_set.getMeasuredHeight();

		// 설정화면 변화
		if (getArguments() != null) {
			// Without arguments currentMode stays "incomming". A matching mode sets the title and
			// checks and disables the copy toggle for that mode, in order incoming, outgoing,
			// missed, refused, so the user cannot clear the screen's own type from copy_check.
			currentMode = getArguments().getString("SET_MODE", "incomming");
			for (i = 0; i < MODE_ARRAY.length; i++) {
				if (MODE_ARRAY[i].equalsIgnoreCase(currentMode)) {
					((MainActivity) mContext).setTitleCustom(MODE_TITLE[i]);
					switch (i) {
					case 0:
						toggle_copy_incomming.setChecked(true);
						toggle_copy_incomming.setEnabled(false);
						break;
					case 1:
						toggle_copy_outgoing.setChecked(true);
						toggle_copy_outgoing.setEnabled(false);
						break;
					case 2:
						toggle_copy_missed.setChecked(true);
						toggle_copy_missed.setEnabled(false);
						break;
					case 3:
						toggle_copy_refused.setChecked(true);
						toggle_copy_refused.setEnabled(false);
						break;
					}
				}
			}
		}

		// Runs last because the reply handlers write into the views and lists bound above.
		requestMsgSetInfo();
	}

	/**
	 * EditText TextWatcher 등록
	 */
	private void addTextWatcher() {
		// Attached after the settings reply has filled edt_contents, so the setText in setContents
		// does not run onTextChanged.
		edt_contents.addTextChangedListener(contentsWatcher);
	}

	/**
	 * EditText TextWatcher 해제
	 */
	private void removeTextWatcher() {
		edt_contents.removeTextChangedListener(contentsWatcher);
	}

	/**
	 * 사진을 추가할 수 있는 프로그램 선택 화면
	 */
	private void getPhotoContents() {
		// The positive button starts the camera and the negative one the gallery; both results
		// come back through onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light);
		builder.setTitle("이미지 선택");
		builder.setMessage("이미지를 선택해 주세요");
		builder.setPositiveButton("카메라", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getCameraShot();
			}
		});
		builder.setNegativeButton("앨범", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getCameraPicture();
			}
		});
		builder.show();
	}

	/** 사진 촬영 */
	private int GET_PICTURE_URL = 1005;
	/**
	 * Request codes matched in onActivityResult: GET_PICTURE_URL for the gallery pick and this one
	 * for the camera shot.
	 */
	private int GET_SHOT_URL = 1006;

	private void getCameraPicture() {
		QLog.d(TAG, "getCameraPicture()");
		// ACTION_PICK on external images returns a content Uri in the result data, which
		// onActivityResult resolves to a file path.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GET_PICTURE_URL);
	}

	private void getCameraShot() {
		QLog.d(TAG, "getCameraShot()");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// From Lollipop on, the camera writes to DCIM/<millis>.jpg given as EXTRA_OUTPUT, and
		// nothing starts when no app handles the intent. Earlier versions start the intent without
		// an output file, so the picture comes back as a data Uri.
		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
			if (intent.resolveActivity(mContext.getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
				mOutputFileUri = Uri.fromFile(photoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, GET_SHOT_URL);
			}
		} else {
			startActivityForResult(intent, GET_SHOT_URL);
		}
	}

	/**
	 * Maps the EXIF rotation tags to degrees; any other value, including normal or undefined
	 * orientation, gives 0.
	 */
	private int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * 사진 촬영 후 저장될 파일의 이름을 생성한다.
	 * 
	 * @throws IOException
	 */
	private File createImageFile() throws IOException {
		// createTempFile adds its own unique part between the prefix and ".jpg", so two calls in
		// the same millisecond still get different files; it throws IOException when the Pictures
		// folder cannot be written.
		QLog.d(TAG, "createImageFile()");
		// Create an image file name
		String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);
		return imageFile;
	}

	/**
	 * 촬영된 사진의 정보를 얻어온다.
	 * 
	 * @param data
	 * @return
	 */
	private Uri getResultUri(Intent data) {
		// Prefers the result intent's data: the data string is used as is from Lollipop on, and
		// before that it is resolved to a real path with a "file:" prefix. Without data it falls
		// back to mCameraPhotoPath, and it returns null when both are missing.
		Uri result = null;
		if (data != null && !TextUtils.isEmpty(data.getDataString())) {
			String filePath;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				filePath = data.getDataString();
			} else {
				filePath = "file:" + RealPathUtil.getRealPath(mContext, data.getData());
			}

			result = Uri.parse(filePath);
		} else if (mCameraPhotoPath != null) {
			result = Uri.parse(mCameraPhotoPath);
		}
		return result;
	}

	/**
	 * 권한 요청 콜백함수 override
	 */
	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Collects every permission the user denied. For request 1004, the code checkPermissions
		// uses, any denial shows an error dialog and no chooser; a full grant opens the chooser.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ArrayList<String> deniedPerms = new ArrayList<String>();

		for (int i = 0; i < grantResults.length; i++) {
			if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
				deniedPerms.add(permissions[i]);
			}
		}

		if (1004 == requestCode) {
			if (deniedPerms.size() > 0) {
				new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light).setTitle("권한 설정 오류")
						.setMessage("권한 설정에 실패하여 이미지를 가져올 수 없습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			} else {
				getPhotoContents();
			}
		}
	}

	/**
	 * 권한 체크 및 권한 요청하기
	 */
	@TargetApi(23)
	public void checkPermissions() {
		// Only permissions not yet granted are requested, so after an earlier partial grant just
		// the rest are asked for; with all three granted the chooser opens straight away.
		String[] perms = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		ArrayList<String> deniedPerms = new ArrayList<String>();
		int i = 0;
		for (i = 0; i < perms.length; i++) {
			if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(getActivity(), perms[i])) {
				deniedPerms.add(perms[i]);
			}
		}

		if (deniedPerms.size() > 0) {
			String[] requestPerms = new String[deniedPerms.size()];
			for (i = 0; i < deniedPerms.size(); i++) {
				requestPerms[i] = deniedPerms.get(i);
			}
			ActivityCompat.requestPermissions(getActivity(), requestPerms, 1004);
		} else {
			getPhotoContents();
		}
	}

	/**
	 * 네트워크 response success callback
	 * 
	 * @param ActionType
	 *            action type
	 * @param command
	 *            NetworkCommand class
	 * @param data
	 *            response data
	 */
	@Override
	public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
		// File downloads are only logged here; their thumbnails are applied through mHandler.
		// Every other reply is parsed as JSON and, when ResultCode equals ParserComm.RESULT_OK,
		// routed by action type.
		if ("FileDownload".equals(ActionType)) {
			QLog.d(TAG, "onSuccess", "파일 다운로드 성공, Data : " + data.getString("response"));
		} else {
			QLog.i(TAG, "onSuccess(" + ActionType + ")", (null == data) ? "Data Empty~!!!!" : data.getString("response"));
			if (null != data) {
				JSONObject objBody;
				try {
					objBody = new JSONObject(data.getString("response"));
					if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
						switch (ParserComm.getAction(ActionType)) {
						case ParserComm.CODE_MSG_SET_CONTENT:
							// The watcher is detached before responseMsgSetContents leaves the
							// screen.
							removeTextWatcher();
							responseMsgSetContents(objBody);
							break;
						case ParserComm.CODE_MSG_SET_INFO:
							// Attaching the watcher only after the form is filled keeps
							// setContents from updating the counter.
							responseMsgSetInfo(objBody);
							addTextWatcher();
							break;
						case ParserComm.CODE_REST_SET_ON_OFF:
							responseRestOnOff(true);
							break;
						}
					} else {
						// Even a rejected settings request attaches the watcher, so typing
						// afterwards still updates the counter.
						if (ParserComm.CODE_MSG_SET_INFO == ParserComm.getAction(ActionType)) {
							addTextWatcher();
						}
						onFail(ActionType, command, ParserComm.WRONG_REQUEST,
								"잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that isn't valid JSON, or a missing key read by a response method,
					// ends in the parser error dialog.
					onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
				}
			} else {
				onFail(ActionType, command, ParserComm.ERROR_EMPTY, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
			}
		}
	}

	/**
	 * 네트워크 response error callback
	 * 
	 * @param ActionType
	 *            action type
	 * @param command
	 *            NetworkCommand class
	 * @param errorCode
	 *            error code
	 * @param errorMessage
	 *            error message
	 */
	@Override
	public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
		// Every failure shows its message in a dialog. Only the rest on/off request needs more,
		// undoing the toggle change made by the click.
		new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light).setTitle(R.string.popup_error_title)
				.setMessage(errorMessage)
				.setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

		switch (ParserComm.getAction(ActionType)) {
		case ParserComm.CODE_MSG_SET_CONTENT:
			break;
		case ParserComm.CODE_MSG_SET_INFO:
			break;
		case ParserComm.CODE_REST_SET_ON_OFF:
			responseRestOnOff(false);
			break;
		}
	}

	/**
	 * 주중 설정 ON/OFF 체크를 요청한다.
	 */
	private void requestRestOnOff() {
		new NetworkCommand(mContext, "MsgSetRest", true) {
			@Override
			public void doAction(String ActionType, Bundle data) throws Exception {
				/** Http 통신 */
				JSONObject param = new JSONObject(); // json 전송 항목 param
				param.put("actionType", ActionType); // actionType=값(String)
				param.put("MID", PrefsUtil.getMID(mContext)); // MID=값(String)
				param.put("PID", PrefsUtil.getPID(mContext)); // PID=값(String)
				param.put("u_mobile", StringUtil.getPhoneNumber(mContext));
				// Sends 1 for on and 0 for off, read after the click has already flipped the
				// toggle.
				param.put("RestSet", toggle_rest_on_off.isChecked() ? 1 : 0);

				Parser parser = new Parser(mContext);
				String response = parser.RequestCommon(param);
				data.putString("response", response);
			}
		}.setOnFailListener(this).setOnSuccessListener(this).start();
	}

	/**
	 * 주중 설정 ON/OFF 에 따른 reponse정보 처리.
	 * 
	 * @param isSuccess
	 *            통신 성공 여부
	 */
	private void responseRestOnOff(boolean isSuccess) {
		// On failure the toggle returns to its state before the click; success keeps the new
		// state.
		if (!isSuccess) {
			toggle_rest_on_off.setChecked(!toggle_rest_on_off.isChecked());
		}
	}

	/**
	 * 모든 설정값들을 전송하여 수정값을 등록한다
	 */
	private void requestMsgSetContents() {
		new NetworkCommand(mContext, "MsgSetContents", true) {
			@Override
			public void doAction(String ActionType, Bundle data) throws Exception {
				/** Http 통신 */
				JSONObject param = new JSONObject(); // json 전송 항목 param
				param.put("actionType", ActionType); // actionType=값(String)
				param.put("MID", PrefsUtil.getMID(mContext)); // MID=값(String)
				param.put("PID", PrefsUtil.getPID(mContext)); // PID=값(String)
				param.put("u_mobile", StringUtil.getPhoneNumber(mContext));

				// Index of currentMode in MODE_ARRAY, compared case-insensitively, or 0 when
				// nothing matches; requestMsgSetInfo does the same lookup.
				int currentModeNum = 0;
				for (int i = 0; i < MODE_ARRAY.length; i++) {
					if (MODE_ARRAY[i].equalsIgnoreCase(currentMode)) {
						currentModeNum = i;
					}
				}
				param.put("type", currentModeNum); // type(0,1,2,3 : i,o,mi,r)

				param.put("msg_week", getWeek()); // msg_week(일,목,금... msg_week(1,0,0,1,0,1,1)
														// 월~일)
				param.put("start_date", txt_start_date.getText().toString()); // start_date=yyyy-MM-dd
																				// (String)
				param.put("end_date", txt_end_date.getText().toString()); // end_date=yyyy-MM-dd
																			// (String)
				param.put("start_time", getStartTime()); // start_time=(String)
				param.put("end_time", getEndTime()); // end_time=(String)
				param.put("all_day", toggle_all_day.isChecked() ? 1 : 0); // all_day=(String)(0:미선택/1:선택)
				param.put("msg_contents", edt_contents.getText().toString()); // msg_contents=(String)
				param.put("sr_check", toggle_add_smartreview.isChecked() ? 1 : 0); // sr_check=(String)
																					// (0:미선택/1:선택)
				param.put("home_check", toggle_add_homepage.isChecked() ? 1 : 0); // home_check=(String)
																					// (0:미선택/1:선택)
				param.put("home_url", edt_homepage.getText().toString()); // home_url=(String)
				param.put("copy_check", getCopyCheck()); // copy_check=(String)(0,1,1,0)
															// (받/보/부/차)

				Parser parser = new Parser(mContext);

				// Splits the three slots into images the server already has and files to upload. A
				// filled slot whose file name matches any responsePathList entry is unchanged: its
				// name goes into ImageNameList and nothing is sent. Every other slot, empty ones
				// included, adds resizeImage's result to sendList, which is an empty string for an
				// empty slot.
				ArrayList<String> sendList = new ArrayList<>();
				StringBuilder nameList = new StringBuilder();
				for (int i = 0; i < currentImagePathList.size(); i++) {
					boolean changed = true;
					if (false == StringUtil.isEmpty(currentImagePathList.get(i))) {
						for (int j = 0; j < responsePathList.size(); j++) {
							if (StringUtil.getFileName(responsePathList.get(j))
									.equals(StringUtil.getFileName(currentImagePathList.get(i)))) {
								changed = false;
								nameList.append(StringUtil.getFileName(currentImagePathList.get(i)) + ",");
							}
						}
					}
					// Resize Image
					if (changed) {
						sendList.add(resizeImage(currentImagePathList.get(i)));
					}
				}
				if (false == StringUtil.isEmpty(nameList.toString())) {
					// Drops the trailing comma: "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
					param.put("ImageNameList", nameList.toString().substring(0, nameList.toString().length() - 1));
				} else {
					param.put("ImageNameList", "");
				}

				// For example, slots holding server a.jpg, new /x/b.jpg and nothing give
				// ImageNameList "a.jpg" and sendList [b's path, ""], so a multipart request
				// uploads b. When sendList holds only empty strings, the plain request is used.
				boolean existImage = false;
				for (int i = 0; i < sendList.size(); i++) {
					if (false == StringUtil.isEmpty(sendList.get(i))) {
						existImage = true;
					}
				}

				String response = null;
				if (false == existImage) {
					response = parser.RequestCommon(param);
				} else {
					response = parser.RequestMultipart(ActionType, sendList, param);
				}
				data.putString("response", response);
			}
		}.setOnFailListener(this).setOnSuccessListener(this).start();
	}

	/**
	 * 모든 설정값들을 전송하여 수정값을 등록한 후, 메뉴화면으로 돌아간다.
	 * 
	 * @param objBody
	 *            response값.
	 * @throws JSONException
	 *             json exception
	 */
	private void responseMsgSetContents(JSONObject objBody) throws JSONException {
		((MainActivity) mContext).onBackPressed();
	}

	/**
	 * 선택된 요일값을 반환한다.
	 * 
	 * @return 월~일 체크값
	 */
	private String getWeek() {
		// One digit per weekday toggle in datePattern order, joined by commas with none at the
		// end: only Monday and Sunday on gives "1,0,0,0,0,0,1".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < datePattern.size(); i++) {
			if (datePattern.get(i).isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}
			if (i != datePattern.size() - 1) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * 시작 시간값을 반환한다.
	 * 
	 * @return 시작 시간값(AM,00,00)
	 */
	private String getStartTime() {
		// Any label other than "오전", even an empty one, is sent as PM; "오전" with "09:30" gives
		// "AM,09,30".
		String ampm = "PM";
		if ("오전".equals(txt_start_am_pm.getText().toString())) {
			ampm = "AM";
		}

		return ampm + "," + txt_start_time.getText().toString().replace(":", ",");
	}

	/**
	 * 종료 시간값을 반환한다.
	 * 
	 * @return 종료 시간값(PM,00,00)
	 */
	private String getEndTime() {
		// Same format as getStartTime: "오후" with "06:00" gives "PM,06,00".
		String ampm = "PM";
		if ("오전".equals(txt_end_am_pm.getText().toString())) {
			ampm = "AM";
		}

		return ampm + "," + txt_end_time.getText().toString().replace(":", ",");
	}

	/**
	 * 선택된 전화 종류 값을 반환한다.
	 * 
	 * @return 전화 종류 체크값(받,보,부,차)
	 */
	private String getCopyCheck() {
		// Four digits in incoming, outgoing, missed, refused order; with only incoming and missed
		// on the result is "1,0,1,0".
		StringBuilder builder = new StringBuilder();
		builder.append((toggle_copy_incomming.isChecked() ? "1" : "0") + ",");
		builder.append((toggle_copy_outgoing.isChecked() ? "1" : "0") + ",");
		builder.append((toggle_copy_missed.isChecked() ? "1" : "0") + ",");
		builder.append(toggle_copy_refused.isChecked() ? "1" : "0");
		return builder.toString();
	}

	/**
	 * 타입별(받,보,부,차) 설정 내용을 가져오는 요청한다.
	 */
	private void requestMsgSetInfo() {
		// Asks for the stored settings of the current mode; the reply reaches responseMsgSetInfo
		// through onSuccess, which then attaches the watcher.
		new NetworkCommand(mContext, "MsgSetInfo", true) {
			@Override
			public void doAction(String ActionType, Bundle data) throws Exception {
				/** Http 통신 */
				JSONObject param = new JSONObject(); // json 전송 항목 param
				param.put("actionType", ActionType); // actionType=값(String)
				param.put("MID", PrefsUtil.getMID(mContext)); // MID=값(String)
				param.put("PID", PrefsUtil.getPID(mContext)); // PID=값(String)
				param.put("u_mobile", StringUtil.getPhoneNumber(mContext));

				int currentModeNum = 0;
				for (int i = 0; i < MODE_ARRAY.length; i++) {
					if (MODE_ARRAY[i].equalsIgnoreCase(currentMode)) {
						currentModeNum = i;
					}
				}
				param.put("type", currentModeNum); // type(0,1,2,3 : i,o,mi,r)

				Parser parser = new Parser(mContext);
				String response = parser.RequestCommon(param);
				data.putString("response", response);
			}
		}.setOnFailListener(this).setOnSuccessListener(this).start();
	}

	/**
	 * 타입별(받,보,부,차) 선택한 전화종류의 설정 정보값
	 * 
	 * @param objBody
	 *            response 값
	 * @throws JSONException
	 *             json exception
	 */
	private void responseMsgSetInfo(JSONObject objBody) throws JSONException {
		// Exact, case-sensitive match on "refuse": that mode shows weekdays and dates and skips
		// setTime, while every other mode shows start and end times and skips setWeek and setDate.
		if ("refuse".equals(currentMode)) {
			// ############ 차단전화 요일별 ############//
			linear_refused.setVisibility(View.VISIBLE);
			linear_normal.setVisibility(View.GONE);
			setWeek(objBody);
			setDate(objBody);
		} else {
			// ############ 차단전화 이외 ############//
			linear_normal.setVisibility(View.VISIBLE);
			linear_refused.setVisibility(View.GONE);
			setTime(objBody);
		}

		// ############ 컨텐츠 설정 ############//
		setContents(objBody);

		// ############ 파일 ############//
		fileCheck(objBody);
	}

	/**
	 * 주중 ON/OFF 설정 값.
	 * 
	 * @param week
	 *            주중 ON/OFF값
	 * @throws JSONException
	 *             Json exception
	 */
	private void setWeek(JSONObject week) throws JSONException {
		// rest_on_off equal to 1 turns the toggle on; any other number turns it off.
		toggle_rest_on_off.setChecked(1 == week.getInt("rest_on_off") ? true : false);

		// Entry i sets datePattern i, off for "0" and on for anything else. A list shorter than
		// seven leaves the remaining toggles as they were, and one longer than seven runs past
		// datePattern and throws.
		String[] splitWeek = week.getString("msg_week").split(",");
		for (int i = 0; i < splitWeek.length; i++) {
			if ("0".equals(splitWeek[i])) {
				datePattern.get(i).setChecked(false);
			} else {
				datePattern.get(i).setChecked(true);
			}
		}
	}

	/**
	 * 시작/종료 날짜값 설정.
	 * 
	 * @param date
	 *            시작 종료 날짜값
	 * @throws JSONException
	 *             Json exception
	 */
	private void setDate(JSONObject date) throws JSONException {
		// Empty server dates fall back to today; spaces are removed from non-empty ones, so the
		// text parses in showDatePicker when split on "-".
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// start_date=(String)
		if (StringUtil.isEmpty(date.getString("start_date"))) {
			txt_start_date.setText(String.format("%04d-%02d-%02d", year, month, day));
		} else {
			txt_start_date.setText(date.getString("start_date").replaceAll(" ", ""));
		}
		// end_date=(String)
		if (StringUtil.isEmpty(date.getString("end_date"))) {
			txt_end_date.setText(String.format("%04d-%02d-%02d", year, month, day));
		} else {
			txt_end_date.setText(date.getString("end_date").replaceAll(" ", ""));
		}
	}

	/**
	 * 시작 종료 시간의 시간 정보 설정.
	 * 
	 * @param time
	 *            시작 종료 시간 값
	 * @throws JSONException
	 *             json exception
	 */
	private void setTime(JSONObject time) throws JSONException {
		// all_day equal to 1 checks the toggle. Times arrive as "AM,hh,mm" or "PM,hh,mm" and are
		// shown as a label plus "hh:mm"; anything other than "AM" is shown as "오후".
		toggle_all_day.setChecked(1 == time.getInt("all_day"));

		String[] stTime = time.getString("start_time").split(",");
		// 오전, 오후
		txt_start_am_pm.setText(stTime[0].equals("AM") ? "오전" : "오후");
		// 시간
		txt_start_time.setText(stTime[1] + ":" + stTime[2]);
		String[] edTime = time.getString("end_time").split(",");
		txt_end_am_pm.setText(edTime[0].equals("AM") ? "오전" : "오후");
		txt_end_time.setText(edTime[1] + ":" + edTime[2]);
	}

	/**
	 * 레이아웃 열기 애니메이션.
	 * 
	 * @param view
	 *            애니메이션을 적용시킬 layout
	 */
	private void openAnimation_ver(View view) {
		QLog.d(TAG, "openAnimation_ver");
		DisplayMetrics screenInfo = new DisplayMetrics();
		((MainActivity) mContext).getWindow().getWindowManager().getDefaultDisplay().getMetrics(screenInfo);
		// Grows the view to the screen width and expandHeight over 500 ms with an overshoot;
		// expandHeight comes from the measure done in initView.
		ResizeAnimation resizeAnimation = new ResizeAnimation(view, screenInfo.widthPixels, expandHeight);
		resizeAnimation.setInterpolator(
				AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));
		resizeAnimation.setDuration(500);
		resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				QLog.d(TAG, "openAnimation_ver_onAnimationStart");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				QLog.d(TAG, "openAnimation_ver_onAnimationEnd");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				QLog.d(TAG, "openAnimation_ver_onAnimationRepeat");
			}
		});
		view.startAnimation(resizeAnimation);
	}

	/**
	 * 레이아웃 닫기 애니메이션.
	 * 
	 * @param view
	 *            애니메이션을 적용시킬 layout
	 */
	private void closeAnimation_ver(View view) {
		QLog.d(TAG, "closeAnimation_ver");
		DisplayMetrics screenInfo = new DisplayMetrics();
		((MainActivity) mContext).getWindow().getWindowManager().getDefaultDisplay().getMetrics(screenInfo);
		// Shrinks the view to height 0 at screen width over 400 ms, decelerating; the listener
		// does nothing.
		ResizeAnimation resizeAnimation = new ResizeAnimation(view, screenInfo.widthPixels, 0);
		resizeAnimation.setInterpolator(
				AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
		resizeAnimation.setDuration(400);
		resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(resizeAnimation);
	}

	/**
	 * 컨텐츠 설정 값들 처리.
	 * 
	 * @param contents
	 *            컨턴츠 설정 값
	 * @throws JSONException
	 *             Json exception
	 */
	private void setContents(JSONObject contents) throws JSONException {
		// Reads msg_contents, sr_check, home_check and home_url. A missing key throws
		// JSONException, which onSuccess turns into the parser error dialog.
		edt_contents.setText(contents.getString("msg_contents"));
		toggle_add_smartreview.setChecked(1 == contents.getInt("sr_check"));
		toggle_add_homepage.setChecked(1 == contents.getInt("home_check"));
		edt_homepage.setText(contents.getString("home_url"));
	}

	/**
	 * 이미지 파일 체크.
	 * 
	 * @param contents
	 *            컨턴츠 설정 값
	 * @throws JSONException
	 *             Json exception
	 */
	private void fileCheck(JSONObject contents) throws JSONException {
		// Without MMSImageList the slots keep their empty state. Image i fills slot i, so the list
		// is expected to hold at most three entries.
		if (contents.has("MMSImageList")) {
			JSONArray fileArray = contents.getJSONArray("MMSImageList");
			for (int i = 0; i < fileArray.length(); i++) {
				String path = fileArray.getJSONObject(i).getString("Img");
				currentImagePathList.set(i, path);

				File file = new File(StringUtil.getDefaultPath(mContext) + "/." + currentMode);
				if (!file.exists()) {
					file.mkdir();
				}
				file = new File(StringUtil.getDefaultPath(mContext) + "/." + currentMode, StringUtil.getFileName(path));
				// Not cached: the server path is recorded in responsePathList, the file is
				// downloaded and checkImageBtn fills the slot later. Cached: the slot is filled
				// now from the local file and responsePathList holds the local path. Saving
				// compares only the file name, so either form counts as unchanged.
				if (false == file.exists()) {
					QLog.d(TAG, "fileCheck", "start simpleImageDownloader");
					responsePathList.set(i, path);
					simpleImageDownloader(path);
				} else {
					QLog.d(TAG, "fileCheck", "Not start simpleImageDownloader");
					thumbImages.get(i).setBtnDeleteImgSel(true);
					thumbImages.get(i).setFileName(StringUtil.getFileName(path));
					thumbImages.get(i).setFilePath(file.getPath());
					responsePathList.set(i, StringUtil.getDefaultPath(mContext) + "/." + currentMode + "/"
							+ StringUtil.getFileName(path));
					thumbImages.get(i).setImageContent(StringUtil.getDefaultPath(mContext) + "/." + currentMode + "/"
							+ StringUtil.getFileName(path));
					// Slot 0 is the one shown large after loading.
					if (i == 0) {
						ImageLoader.getInstance().displayImage("file://" + thumbImages.get(i).getFilePath(), img_big,
								Constract.GLOBAL_OPTION);
					}
				}
			}
		}
	}

	/**
	 * 서버에서 가져올 이미지 파일을 Download한다.
	 * 
	 * @param mmsImage
	 *            서버 이미지 경로
	 */
	private void simpleImageDownloader(final String mmsImage) {
		QLog.d(TAG, "simpleImageDownloader()");
		new NetworkCommand(mContext, "FileDownload", false) {
			@Override
			public void doAction(String ActionType, Bundle data) throws Exception {
				QLog.d(TAG, "simpleImageDownloader");
				try {
					// Connect and read timeouts of 100000 ms are 100 seconds each.
					URL url = new URL(mmsImage);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(100000);
					urlConnection.setReadTimeout(100000);
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.connect();
					File file = new File(StringUtil.getDefaultPath(mContext) + "/." + currentMode);
					if (!file.exists()) {
						file.mkdir();
					}
					// A file of the same name is overwritten: createNewFile leaves an existing
					// file in place and FileOutputStream truncates it.
					file = new File(StringUtil.getDefaultPath(mContext) + "/." + currentMode,
							StringUtil.getFileName(mmsImage));
					file.createNewFile();
					FileOutputStream fileOutput = new FileOutputStream(file);
					InputStream inputStream = urlConnection.getInputStream();
					// getContentLength gives -1 when the server sends no length; the value is only
					// logged.
					int totalSize = urlConnection.getContentLength();
					int downloadedSize = 0;
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						Log.i("Progress:", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);
					}
					fileOutput.close();
					inputStream.close();
					urlConnection.disconnect();
					// The thumbnail update goes through mHandler with the server path as msg.obj,
					// and checkImageBtn runs on that handler's looper.
					Message msg = new Message();
					msg.obj = mmsImage;
					mHandler.sendMessage(msg);
					data.putString("response", "Success," + mmsImage);
					QLog.d(TAG, "simpleImageDownloader_Success");
				} catch (final IOException e) {
					e.printStackTrace();
					// An IOException is caught and recorded as "Fail,<path>" in the response
					// rather than thrown.
					data.putString("response", "Fail," + mmsImage);
					QLog.d(TAG, "simpleImageDownloader_Fail", e.getMessage());
				}
			}
		}.setOnSuccessListener(this).setOnFailListener(this).start();
	}

	/**
	 * A Handler built without arguments binds to the looper of the thread that creates the
	 * fragment; msg.obj carries the downloaded server path.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String fileName = String.valueOf(msg.obj);
			checkImageBtn(fileName);
		}
	};

	/**
	 * 이미지 다운로드 후 이미지 view 적용시키기.
	 * 
	 * @param fileName
	 *            이미지명.
	 */
	private void checkImageBtn(String fileName) {
		// Every slot whose stored path contains the server path gets the cached local file, and
		// slot 0 also updates img_big. The match works because fileCheck stored the server path in
		// currentImagePathList.
		for (int i = 0; i < currentImagePathList.size(); i++) {
			if (currentImagePathList.get(i).contains(fileName)) {
				String path = StringUtil.getDefaultPath(mContext) + "/." + currentMode + "/"
						+ StringUtil.getFileName(fileName);
				if (i == 0) {
					ImageLoader.getInstance().displayImage("file://" + path, img_big, Constract.GLOBAL_OPTION);
				}
				thumbImages.get(i).setFilePath(path);
				thumbImages.get(i).setFileName(fileName);
				thumbImages.get(i).setFilePath(path);
				thumbImages.get(i).setImageContent(path);
				thumbImages.get(i).setBtnDeleteImgSel(true);
			}
		}
	}

	/**
	 * Image check 및 resize
	 * 
	 * @param oriPath
	 *            image 경로
	 * @return 원본 또는 resize된 이미지 경로
	 */
	private String resizeImage(String oriPath) {
		QLog.d(TAG, "resizeImage", oriPath);
		if (false == StringUtil.isEmpty(oriPath)) {
			Bitmap bmp = BitmapFactory.decodeFile(oriPath);
			// Only images with a side over 4000 px are scaled, keeping the aspect ratio with the
			// longer side at 4000. For example, 6000x3000 gives a scale of 0.667 and 4000x2000.
			// Smaller images, files that don't decode and empty paths return the path unchanged.
			if (bmp != null && (4000 < bmp.getWidth() || 4000 < bmp.getHeight())) {
				String copyPath = "";
				Bitmap result;
				// Only a strictly wider image takes the first branch; a square or taller one
				// scales by height, so 3000x6000 gives 2000x4000 and 5000x5000 gives 4000x4000.
				if (bmp.getHeight() < bmp.getWidth()) {
					float scale = 4000f / bmp.getWidth();
					int height = (int) (bmp.getHeight() * scale);
					result = Bitmap.createScaledBitmap(bmp, 4000, height, true);
				} else {
					float scale = 4000f / bmp.getHeight();
					int width = (int) (bmp.getWidth() * scale);
					result = Bitmap.createScaledBitmap(bmp, width, 4000, true);
				}
				try {
					File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
							.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
					copyPath = file.getAbsolutePath();
					// The scaled copy is written as a quality-100 JPEG to DCIM/<millis>.jpg, and
					// that path is returned in place of the original.
					// A copy that can't be written leaves the original path.
					FileOutputStream copyOutput = new FileOutputStream(file);
					result.compress(Bitmap.CompressFormat.JPEG, 100, copyOutput);
					copyOutput.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					copyPath = oriPath;
				} catch (IOException e) {
					e.printStackTrace();
					copyPath = oriPath;
				}

				return copyPath;
			}
		}
		return oriPath;
	}

	/* 썸네일 형태의 이미지 각각의 view */
	public class ThumbImage {
		FrameLayout frameClicker;
		ImageView imgContents;
		Button btnDeleteImg;
		View frames;
		/**
		 * Either "empty" or "exist": getContentsImage opens the chooser for "empty" and selects
		 * the slot for "exist". setBtnDeleteImgSel sets it both ways, while setImageContent only
		 * sets "exist".
		 */
		String Status = "empty";
		/**
		 * Local path shown in the slot; an empty string when the slot is free.
		 */
		String filePath = "";
		String fileName = "";

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setImageContent(String path) {
			if (false == StringUtil.isEmpty(path)) {
				Status = "exist";
			}
			ImageLoader.getInstance().displayImage("file://" + path, imgContents, Constract.GLOBAL_OPTION);
		}

		public FrameLayout getFrameClicker() {
			return frameClicker;
		}

		public void setFrameClicker(FrameLayout frameClicker) {
			this.frameClicker = frameClicker;
		}

		public ImageView getImgContents() {
			return imgContents;
		}

		public void setImgContents(ImageView imgContents) {
			this.imgContents = imgContents;
		}

		public Button getBtnDeleteImg() {
			return btnDeleteImg;
		}

		public void setBtnDeleteImg(Button btnDeleteImg) {
			this.btnDeleteImg = btnDeleteImg;
		}

		/**
		 * 이미지 삭제 선택 여부
		 * 
		 * @param flag
		 *            삭제 선택 여부
		 */
		public void setBtnDeleteImgSel(boolean flag) {
			// The delete button's selected state and Status move together here, so the button
			// highlight follows whether the slot holds an image.
			this.btnDeleteImg.setSelected(flag);
			if (flag) {
				this.Status = "exist";
			} else {
				this.Status = "empty";
			}
		}

		/**
		 * 썸네일 프레임과 삭제 버튼에 click listener 등록
		 * 
		 * @param listener
		 *            click listener
		 */
		public void setOnListener(View.OnClickListener listener) {
			// Both the frame and the delete button report to the fragment's onClick, which tells
			// them apart by view id.
			frameClicker.setOnClickListener(listener);
			btnDeleteImg.setOnClickListener(listener);
		}

		public View getFrames() {
			return frames;
		}

		public void setFrames(View frames) {
			this.frames = frames;
		}

		/**
		 * 현재 이미지 index 값에 따른 선택처리
		 * 
		 * @param flag
		 */
		public void setSelected(boolean flag) {
			// Only filled slots show a selection. For an empty slot the call does nothing, so
			// clearing all slots in getContentsImage leaves empty frames as they are.
			if ("exist".equals(Status)) {
				this.frames.setSelected(flag);
			}
		}

		public String getStatus() {
			return Status;
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {

		/**
		 * Called through onButtonPressed with the Uri it receives.
		 */
		void onFragmentInteraction(Uri uri);
	}
}
