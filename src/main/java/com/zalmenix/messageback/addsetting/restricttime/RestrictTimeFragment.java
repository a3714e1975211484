/*
 * Shows and edits the auto-block schedule: cycle, count, an all-day switch, and start and end
 * times. Creating the view builds the count labels, binds the views and requests the saved
 * settings; onSuccess parses the reply and writes it into the views. Each later edit, a ListDialog
 * pick arriving through mHandler, a TimePickerDialog choice or an all-day tap, updates the views
 * and then calls requestRestrictTime, which rebuilds the full request from their current text. The
 * views therefore hold the only copy of the settings, and their text formats must match what the
 * request builder parses back. Failures end in an error dialog from onFail.
 */
package com.zalmenix.messageback.addsetting.restricttime;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.dialog.ListDialog;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/////////////////////////////////////////////////////////////////////////////////
//  RestrictTimeFragment                                                                    //
/////////////////////////////////////////////////////////////////////////////////
public class RestrictTimeFragment extends Fragment implements View.OnClickListener, NetworkCommand.OnSuccessListener,
        NetworkCommand.OnFailListener {


    private String TAG = RestrictTimeFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;

    private TextView txt_cycle, txt_cnt;
    private ToggleButton toggle_all_day;
    private TextView txt_start_am_pm, txt_start_time;
    private TextView txt_end_am_pm, txt_end_time;

    private Context mContext;

    /**
     * Shown as the count when the server sends 999, and matched by text in requestRestrictTime to
     * send 999 back.
     */
    private String unlimited = "무제한";
    private String[] array_cycle;
    /**
     * Count choices: indexes 0 to 9 hold "1회" to "10회" and index 10 holds unlimited; a list pick
     * is used directly as an index here.
     */
    private String[] array_count = new String[11];
    private String[] array_AMPM = new String[2];

    /**
     * What values for the list dialogs; mHandler switches on them to tell which list a pick came
     * from.
     */
    private final int GET_CYCLE = 100100;
    private final int GET_COUNT = 100101;
    private final int GET_SAMPM = 100102;
    private final int GET_EAMPM = 100103;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restrict_time, container, false);
        // Set before initView, which starts the info request whose NetworkCommand and Parser take
        // this context.
        mContext = getActivity();

        // Order matters: the server's integer cycle indexes this array, and requestRestrictTime
        // sends back the index of the label shown.
        array_cycle = mContext.getResources().getStringArray(R.array.array_cycle);

        for (int i = 0; i < 10; i++)
            array_count[i] = (i + 1) + "회";
        array_count[10] = unlimited;

        array_AMPM[0] = "AM";
        array_AMPM[1] = "PM";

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
        // The host must implement the listener; attaching to any other context throws at once.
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
        // With the host cleared, onButtonPressed does nothing after detach.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cycle:// 주기
                showCYCLE();
                break;
            case R.id.txt_cnt:// 횟수
                showCount();
                break;
            case R.id.toggle_all_day:// All-Day
                // The toggle has already flipped when this runs, so the save sends its new state.
                requestRestrictTime();
                break;
            case R.id.txt_start_am_pm:
            case R.id.txt_start_time:
            case R.id.txt_end_am_pm:
            case R.id.txt_end_time:
                // The view id goes along so the picker knows whether to fill the start or the end
                // pair.
                showTimePicker(v.getId());
                break;
        }
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", null == data ? "Data Empty~!!!!" : data.getString("response"));

        if (null != data) {
            try {
                // The request stored the server reply under "response"; a JSON error here or in
                // the response handler below ends in the parser-error dialog.
                final JSONObject objBody = new JSONObject(data.getString("response"));

                // 정상적인 응답이라면
                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                    // The action name maps to a code; for the info request the reply is copied
                    // into the views.
                    int action = ParserComm.getAction(ActionType);
                    switch (action) {
                        case ParserComm.CODE_RESTRICT_TIME_INFO://자동수신 조회 현황
                            responseRestrictTimeInfo(objBody); break;
                    }
                } else {
                    // Any ResultCode other than OK is reported as a bad request.
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            }
        } else {
            // A null Bundle means no reply was stored at all.
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        }
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // errorCode is not shown; the user sees only errorMessage and one confirm button that
        // closes the dialog.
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


    /*****************************************************************************************************************/
    /**
     * 자동 수신 시간 조회
     */
    private void requestRestrictTimeInfo() {
        new NetworkCommand(mContext, "RestrictTimeInfo", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {

                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                // The user is identified by MID, PID and the device phone number, the same three
                // keys the save request sends.
                param.put("MID", PrefsUtil.getMID(RestrictTimeFragment.this.mContext));
                param.put("PID", PrefsUtil.getPID(RestrictTimeFragment.this.mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(RestrictTimeFragment.this.mContext));

                Parser parser = new Parser(RestrictTimeFragment.this.mContext);
                String response = parser.RequestCommon(param);

                // Stored under the key that onSuccess reads.
                data.putString("response", response);
            }
        }.setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();
    }

    /**
     * cycle indexes array_cycle, cycle2 of 999 shows the unlimited label and any other value shows
     * as number plus "회", e.g. 3 becomes "3회". start_time and end_time arrive as period, hour and
     * minute joined by commas, e.g. "오후,03,30" shows 오후 and 03:30, so each needs at least three
     * parts.
     */
    private void responseRestrictTimeInfo(JSONObject objBody) throws JSONException {
        // 주기
        txt_cycle.setText(array_cycle[objBody.getInt("cycle")]);

        // 횟수
        int cnt = objBody.getInt("cycle2");

        // 무제한 이라면
        if (999 == cnt) {
            txt_cnt.setText(unlimited);
        } else {
            txt_cnt.setText(objBody.getInt("cycle2") + "회");
        }

        // All-Day
        toggle_all_day.setChecked(1 == objBody.getInt("all_day"));

        // 시작시간
        String[] st_time = objBody.getString("start_time").split(",");
        txt_start_am_pm.setText(st_time[0]);
        txt_start_time.setText(st_time[1] + ":" + st_time[2]);

        // 종료시간
        String[] ed_time = objBody.getString("end_time").split(",");
        txt_end_am_pm.setText(ed_time[0]);
        txt_end_time.setText(ed_time[1] + ":" + ed_time[2]);
    }

    /**
     * 자동 수신 차단
     */
    private void requestRestrictTime() {
        // Every call sends all fields as they stand in the views, not only the one that changed.
        new NetworkCommand(mContext, "RestrictTime", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {

                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(RestrictTimeFragment.this.mContext));
                param.put("PID", PrefsUtil.getPID(RestrictTimeFragment.this.mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(RestrictTimeFragment.this.mContext));

                // 주기
                for (int i = 0; i < array_cycle.length; i++) {
                    // Sends the index of the array_cycle label equal to the shown text; if none
                    // matches, no cycle key is put.
                    if (txt_cycle.getText().toString().equals(array_cycle[i])) {
                        param.put("cycle", i);
                    }
                }


                // 횟수
                String strCount = txt_cnt.getText().toString();

                // 무제한
                if (unlimited.equals(strCount)) {
                    param.put("cycle2", 999);
                } else {
                    // Any label but unlimited has "회" removed and is parsed, e.g. "10회" gives 10.
                    param.put("cycle2", Integer.parseInt(txt_cnt.getText().toString().replaceAll("회", "")));
                }

                // All-Day
                param.put("all_day", toggle_all_day.isChecked() ? 1 : 0);

                // 시작시간
                String stTime = txt_start_am_pm.getText().toString() + ","
                        + txt_start_time.getText().toString().replace(":", ",");

                // Times go out in the reply's own format, e.g. 오후 with 03:30 gives "오후,03,30", so
                // a later info request shows them unchanged.
                param.put("start_time", stTime);

                // 종료시간
                String edTime = txt_end_am_pm.getText().toString() + ","
                        + txt_end_time.getText().toString().replace(":", ",");
                param.put("end_time", edTime);

                Parser parser = new Parser(RestrictTimeFragment.this.mContext);
                String response = parser.RequestCommon(param);

                data.putString("response", response);
            }
        }.setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();
    }

    private void responseRestrictTime(JSONObject objBody) throws JSONException {

    }

    /*****************************************************************************************************************/

    private void initView(View view) {

        // 레이아웃을 터치 이벤트 처리
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch reaching the root so touches on empty areas do not fall
                // through to views behind the fragment; child views with their own listeners still
                // get their clicks.
                return true;
            }
        });

        mContext = getActivity();

        // font
        StringUtil.overrideFonts(getActivity(), view, null);

        txt_cycle = view.findViewById(R.id.txt_cycle);
        txt_cycle.setOnClickListener(this);
        txt_cnt = view.findViewById(R.id.txt_cnt);
        txt_cnt.setOnClickListener(this);
        toggle_all_day = view.findViewById(R.id.toggle_all_day);
        toggle_all_day.setOnClickListener(this);
        txt_start_am_pm = view.findViewById(R.id.txt_start_am_pm);
        txt_start_am_pm.setOnClickListener(this);
        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_start_time.setOnClickListener(this);
        txt_end_am_pm = view.findViewById(R.id.txt_end_am_pm);
        txt_end_am_pm.setOnClickListener(this);
        txt_end_time = view.findViewById(R.id.txt_end_time);
        txt_end_time.setOnClickListener(this);


        // Fetched last, after every field is bound, because the reply writes into these views.
        requestRestrictTimeInfo();// 서버에 저장된 정보 가져오기
    }

    /**
     * 주기 선택 dialog
     */
    private void showCYCLE() {
        QLog.d(TAG, "showCYCLE()");

        Rect rect = new Rect();
        final int loc[] = new int[2];
        // The field's on-screen x and y and its visible width go to ListDialog with mHandler and
        // GET_CYCLE; mHandler reads the pick's index from arg1.
        txt_cycle.getLocationOnScreen(loc);
        txt_cycle.getLocalVisibleRect(rect);

        new ListDialog(mContext, array_cycle, mHandler, GET_CYCLE, rect.width(), loc[0], loc[1]).show();
    }

    /**
     * 횟수 선택 dialog
     */
    private void showCount() {
        QLog.d(TAG, "showCount()");

        Rect rect = new Rect();
        final int loc[] = new int[2];
        txt_cnt.getLocationOnScreen(loc);
        txt_cnt.getLocalVisibleRect(rect);


        // Same as the cycle list, with array_count and GET_COUNT.
        new ListDialog(mContext, array_count, mHandler, GET_COUNT, rect.width(), loc[0], loc[1]).show();
    }

    /**
     * 시간 선택 dialog
     */
    private void showTimePicker(final int id) {
        int hh, mm;

        Calendar cal = Calendar.getInstance();

        // The current time is the default when the chosen field is still empty.
        hh = cal.get(Calendar.HOUR_OF_DAY);
        mm = cal.get(Calendar.MINUTE);

        // 시작 시간 보여주기
        if (R.id.txt_start_time == id || R.id.txt_start_am_pm == id) {

            // 시작 시간 설정 값이 있다면
            if (!StringUtil.isEmpty(txt_start_time.getText().toString())) {
                String time[] = txt_start_time.getText().toString().split(":");

                hh = Integer.parseInt(time[0]);
                // The field holds a 12-hour value, so 오후 adds 12 except at 12, e.g. 오후 03:30 opens
                // as 15:30 and 오후 12:10 as 12:10.
                if ("오후".equals(txt_start_am_pm.getText().toString()) && 12 != hh) {
                    hh += 12;
                }

                mm = Integer.parseInt(time[1]);
            }
        }
        // 종료 시간 보여주기
        else if (R.id.txt_end_time == id || R.id.txt_end_am_pm == id) {

            // 종료 시간 설정 값이 있다면
            if (!StringUtil.isEmpty(txt_end_time.getText().toString())) {
                String time[] = txt_end_time.getText().toString().split(":");

                // Same conversion as for the start time, applied to the end pair.
                hh = Integer.parseInt(time[0]);
                if ("오후".equals(txt_end_am_pm.getText().toString()) && 12 != hh) {
                    hh += 12;
                }

                mm = Integer.parseInt(time[1]);
            }
        }

        // The last argument false shows a 12-hour picker, but the initial and returned hours are 0
        // to 23.
        TimePickerDialog pickerDlg = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


                // 시작 시간을 설정하는 경우
                if (R.id.txt_start_time == id || R.id.txt_start_am_pm == id) {
                    // Back to 12-hour text: 12 stays 12 with 오후, 13 to 23 lose 12, e.g. 15:30
                    // becomes 오후 03:30, and 0 to 11 keep their value with 오전, so midnight shows
                    // 00.
                    if (12 <= hourOfDay) {
                        if (13 <= hourOfDay) hourOfDay -= 12;
                        txt_start_am_pm.setText("오후");
                    } else {
                        txt_start_am_pm.setText("오전");
                    }

                    txt_start_time.setText(String.format("%02d:%02d", hourOfDay, minute));
                }
                // 종료 시간을 설정하는 경우
                else if (R.id.txt_end_time == id || R.id.txt_end_am_pm == id) {

                    if (12 <= hourOfDay) {
                        if (13 <= hourOfDay) hourOfDay -= 12;
                        txt_end_am_pm.setText("오후");
                    } else {
                        txt_end_am_pm.setText("오전");
                    }

                    txt_end_time.setText(String.format("%02d:%02d", hourOfDay, minute));
                }

                // Each confirmed time is saved at once together with every other field.
                requestRestrictTime();
            }
        },hh,mm,false);

        pickerDlg.show();
    }

    /**
     * 목록 선택 결과를 반영하고 서버에 저장
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 주기 선택
                case GET_CYCLE:
                    // arg1 is used as an index, so it must lie within array_cycle's length.
                    txt_cycle.setText(array_cycle[msg.arg1]);
                    break;
                // 횟수 선택
                case GET_COUNT:
                    txt_cnt.setText(array_count[msg.arg1]);
                    break;
                case GET_SAMPM:// 시작 시간 지정
                    break;
                case GET_EAMPM:// 종료 시간 지정
                    break;
            }

            // Runs after every message, matched or not, so each pick is saved with all other
            // current fields.
            requestRestrictTime();
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
