/*
 * Shows the user's sent-message history as a paged list in a see-through overlay, fetching each
 * page of up to 50 entries from the server for a date range that runs from two days ago to today.
 * onCreate places the header from intent extras, binds the shared historyData list to the adapter
 * and asks for the first page. requestSendHistory sets isLoading and unhooks the scroll listener
 * before the network call; a successful reply goes through onSuccess to responseSendHistory, which
 * appends the entries, advances currentIndex and re-hooks the listener. Scrolling to the last row
 * then asks for the next page while fewer rows are loaded than the server's total.
 */
package com.zalmenix.messageback.history;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmenix.messageback.GlobalApplication;
import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 발송내역 페이지
 */
public class HistoryActivity extends AppCompatActivity implements NetworkCommand.OnSuccessListener,
        NetworkCommand.OnFailListener {
    private String TAG = HistoryActivity.class.getSimpleName();

    private Context mContext;

    /**
     * Page size; with IndexCount = currentIndex * PAGE_CNT, the third request (currentIndex 2)
     * asks for entries starting at offset 100.
     */
    private int PAGE_CNT = 50; // page 하나당 요청하는 데이터 개수
    /**
     * Set in requestSendHistory and cleared at the end of responseSendHistory; the scroll listener
     * checks it so that only one page request is in flight at a time.
     */
    private boolean isLoading = false; // 데이터 Loading 중인지 확인
    /**
     * Number of pages loaded so far, raised only after a reply has been parsed, so it sets the
     * offset for the next request.
     */
    private int currentIndex = 0; // 현재 요청하는 데이터 Index
    /**
     * Server-side total from TotalCount; compared with historyData.size() to decide whether more
     * pages exist.
     */
    private int totalCount = 0; // 총 갯수

    // layout objects
    private RelativeLayout relative_main;
    private RelativeLayout relative_recently_history;
    private TextView txt_empty; // 데이터가 없을 경우
    private RecyclerView list_history; // 메세지 데이터 listview
    private HistoryAdapter historyAdapter; // listview Adapter
    private RecyclerView.OnScrollListener scrollListener; // list scroll listener
    private LinearLayoutManager mLayoutManager;
    /**
     * The same list instance is given to the adapter, and each reply appends to it, so rows from
     * earlier pages are kept.
     */
    private ArrayList<HistoryParam> historyData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android only accepts window features before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the decor view and the window background are cleared so the activity underneath
        // shows through; the dim is added later in onEnterAnimationComplete.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_history);

        overridePendingTransition(R.anim.slide_up_dialog, 0);

        // Both extras default to 0; the status bar height is added to the top margin, so an extra
        // of 120 with a 60-pixel status bar gives a margin of 180.
        int marginTop = getIntent().getIntExtra("MarginTop", 0) + Constract.SCREEN_STATUS_BAR;
        int btnHeight = getIntent().getIntExtra("BtnHeight", 0);

        mContext = this;

        relative_main = findViewById(R.id.relative_main);

        // 최근 발송내역 layout 위치 및 높이 설정
        relative_recently_history = findViewById(R.id.relative_recently_history);
        // The cast requires the header's parent to be a RelativeLayout in activity_history.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_recently_history.getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
        params.height = btnHeight;
        relative_recently_history.setLayoutParams(params);

        txt_empty = findViewById(R.id.txt_empty);
        list_history = findViewById(R.id.list_history);

        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        list_history.setLayoutManager(mLayoutManager);

        ((RelativeLayout) findViewById(R.id.relative_recently_history)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 한번 누를 경우 페이지를 종료
                finish();
                overridePendingTransition(R.anim.slide_out_down, 0);
            }
        });

        historyData = new ArrayList<HistoryParam>();
        // No Handler is passed, so the rows get null for it.
        historyAdapter = new HistoryAdapter(mContext, historyData, null);
        list_history.setAdapter(historyAdapter);

        // Loads the first page; later pages are only requested from the scroll listener.
        requestSendHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GlobalApplication.setCurrentActivity(this); // Active Activity 기록
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // Alpha 0x64 is 100 of 255, roughly 39% black, and it is applied only once the slide-up
        // enter animation has finished.
        relative_main.setBackgroundColor(Color.argb(0x64, 0x00, 0x00, 0x00));
    }

    @Override
    public void onBackPressed() {
        // 한번 누를 경우 페이지를 종료
        finish();
        overridePendingTransition(R.anim.slide_out_down, 0);
    }

    /**
     * 결과 성공시의 작업을 정의한다.
     */
    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", (null == data) ? "Data Empty~!!!!" : data.getString("response"));
        if (null != data) {
            try {
                // A body that is not valid JSON, or that has no ResultCode, throws and ends up in
                // the catch below as ERROR_PARSER.
                JSONObject objBody = new JSONObject(data.getString("response"));
                int resultCode = objBody.getInt("ResultCode"); // 결과 Code : 성공(100), 실패(200)

                // Only CODE_SEND_HISTORY does anything on success; any other action is ignored.
                if (ParserComm.RESULT_OK == resultCode) { // 성공
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_SEND_HISTORY:
                            responseSendHistory(objBody);
                            break;
                        default:


                            break;
                    }
                } else if (ParserComm.RESULT_NO_LIST == resultCode) { // 실패

                    // An empty-list reply for any action shows the empty text in place of the
                    // list.
                    switch (ParserComm.getAction(ActionType)) {
                        default:
                            txt_empty.setVisibility(View.VISIBLE);
                            list_history.setVisibility(View.GONE);
                            break;
                    }
                } else { // 잘못된 값 호출
                    // Any result code other than success or empty list is reported through onFail
                    // as WRONG_REQUEST.
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }
            } catch (JSONException e) {
                e.printStackTrace();

                onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            }
        } else {
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        }
    }

    /**
     * 결과 실패시의 작업을 정의한다.
     */
    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // Only errorMessage reaches the user; the action type and errorCode do not change the
        // dialog.
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light).setTitle(R.string.popup_error_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen by name and returns 0 when the id is not
        // found.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Scroll Listener를 추가한다
     */
    private void addScrollListener() {
        // The listener is created once and then reused across every cycle of removing and
        // re-adding it.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: 50 rows loaded, last visible position 49 and TotalCount 120, so the
                    // next page is requested; with TotalCount 50 nothing is requested.
                    int totalItemCount = mLayoutManager.getItemCount();
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                    QLog.d(TAG, "onScrolled totalItemCount : " + totalItemCount + " lastVisibleItem : " + lastVisibleItem);

                    // 더 불러올 데이터가 있으면서 현재 스크롤이 마지막 데이터에 대해 visible 된 경우 다음 페이지를 요청
                    if (!isLoading && totalItemCount - 1 == lastVisibleItem && totalCount > historyData.size()) {


                        requestSendHistory(); // 추가정보반환 API 요청
                    }
                }
            };
        }

        // requestSendHistory removes the listener before each request, so the request-then-reply
        // cycle never leaves it registered twice.
        list_history.addOnScrollListener(scrollListener);
    }

    /**
     * Scroll Listener를 삭제한다.
     */
    private void removeScrollListener() {
        if (scrollListener != null) list_history.removeOnScrollListener(scrollListener);
    }

    /**
     * Today's date as yyyy-MM-dd, using the device's default time zone.
     */
    private String getEndDate() {
        Calendar cal = Calendar.getInstance();
        Date currentData = new Date(cal.getTimeInMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(currentData);
    }

    private String getStartDate() {

        Calendar cal = Calendar.getInstance();
        Date currentData;
        SimpleDateFormat format;

        // Calendar.add moves back two days across month and year boundaries; the result is sent as
        // start_date.
        cal.add(Calendar.DATE, -2);
        currentData = new Date(cal.getTimeInMillis());
        format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(currentData);
    }

    /**
     * ActionType : SendHistory
     */
    private void requestSendHistory() {
        // The flag and the listener removal both come before the request, so scrolling cannot
        // start a second request while this one is pending.
        isLoading = true;
        removeScrollListener();

        // "SendHistory" becomes the ActionType given to doAction and later to onSuccess, where
        // ParserComm.getAction maps it to CODE_SEND_HISTORY.
        new NetworkCommand(mContext, "SendHistory", false) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();

                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(mContext)); // 사용자 휴대폰번호
                param.put("IndexCount", currentIndex * PAGE_CNT); // 요청 시작 위치
                param.put("start_date", getStartDate()); // 조회 시작일
                param.put("end_date", getEndDate()); // 조회 종료일

                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);

                // onSuccess reads the reply back from this "response" key.
                data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * ActionType : SendHistory (결과값)
     *
     * @throws JSONException
     */
    private void responseSendHistory(JSONObject objBody) throws JSONException {
        // Overwritten on every page, so the latest total from the server decides whether to keep
        // paging.
        totalCount = objBody.getInt("TotalCount");
        JSONArray array = objBody.getJSONArray("SendHistoryList");
        for (int i = 0; i < array.length(); i++) {
            // A malformed element throws partway through the loop; entries added before it stay in
            // historyData, and onSuccess reports ERROR_PARSER.
            HistoryParam param = new HistoryParam(array.getJSONObject(i));

            historyData.add(param);
        }

        // Passes the same list back and calls notifyDataSetChanged, so every visible row is
        // rebound, not only the new ones.
        historyAdapter.setData(historyData);
        txt_empty.setVisibility(View.GONE);
        list_history.setVisibility(View.VISIBLE);

        currentIndex++; // 다음 페이지 요청 위치
        // Paging resumes only after the new rows are in place and currentIndex has advanced.
        addScrollListener();
        isLoading = false;
    }

}
