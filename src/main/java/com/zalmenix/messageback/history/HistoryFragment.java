/*
 * Shows a paged, filtered list of sent-message history fetched from the server, with
 * pull-to-refresh, four call-type toggles, four date-range shortcuts, two date pickers and a
 * search button. Each filter change clears historyData and calls requestSendHistory, whose
 * NetworkCommand posts the filters plus a row offset and reports back through onSuccess or onFail.
 * onSuccess hands an OK response to responseSendHistory, which appends the rows, stores the server
 * total and re-arms the scroll listener. Scrolling to the last row then requests the next page
 * while the total exceeds the loaded count. currentIndex, totalCount and isLoading are the paging
 * state these methods share.
 */
package com.zalmenix.messageback.history;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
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

public class HistoryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener{
    private String TAG = HistoryFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;

    private Context mContext;

    private ArrayList<ToggleButton> toggleTab;
    private ArrayList<ImageButton> dateTermTab;
    private TextView txt_start_date;
    private TextView txt_end_date;
    private SwipeRefreshLayout swipe_layout;
    private TextView txt_empty;
    private RecyclerView list_history;
    private HistoryAdapter historyAdapter;
    /**
     * Created once in onCreate and afterwards only cleared or appended to, so the reference handed
     * to HistoryAdapter in initView stays the one being changed.
     */
    private ArrayList<HistoryParam> historyData;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Total row count reported by the server in the last OK response; the scroll listener stops
     * asking for pages once historyData holds this many rows.
     */
    private int totalCount = 0;
    /**
     * Zero-based number of the next page to request; requestSendHistory sends currentIndex *
     * PAGE_CNT as the row offset, and doAction advances it after each request returns.
     */
    private int currentIndex = 0;
    /**
     * Page size, used only to turn currentIndex into the IndexCount offset.
     */
    private int PAGE_CNT = 50;
    /**
     * True from the start of a request until responseSendHistory or onFail finishes; the scroll
     * listener checks it so a fling past the last row does not start a second page request.
     */
    private boolean isLoading = false;

    /**
     * Index of the checked call-type toggle in toggleTab, sent to the server as "type".
     */
    private int currentTab = 0;
    /**
     * Index of the selected date-range shortcut in dateTermTab, also the argument given to
     * setDefaultDate.
     */
    private int currentDateTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView so that initView can hand it to the adapter.
        historyData = new ArrayList<HistoryParam>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // initView also fills the default dates and fires the first history request, so the list
        // starts loading as soon as the view is built.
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
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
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
        // Dropped so the fragment keeps no reference to the activity after detach.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Toggle, date-range and picker clicks each go to their own helper. Search instead
        // restarts paging from page 0 with the current filters, and this includes dates picked by
        // hand, since picking a date alone sends no request.
        switch (v.getId()){
            case R.id.toggle_incomming:
            case R.id.toggle_outgoing:
            case R.id.toggle_missed:
            case R.id.toggle_refused:
                setTabBtn(v.getId());
                break;
            case R.id.imgbtn_today:
            case R.id.imgbtn_week:
            case R.id.imgbtn_month:
            case R.id.imgbtn_month3:
                setDateTabBtn(v.getId());
                break;
            case R.id.txt_start_date:
            case R.id.txt_end_date:
                showDatePicker(v.getId());
                break;
            case R.id.imgbtn_search:
                // Reset before the request so doAction sends IndexCount 0 for the first page.
                currentIndex = 0;
                historyData.clear();
                historyAdapter.notifyDataSetChanged();
                requestSendHistory();
                break;
        }
    }

    @Override
    public void onRefresh() {
        QLog.d(TAG, "onRefresh()");
        // Clears rows only when some are shown, then resets totalCount as well as the page index,
        // so the scroll listener cannot ask for more pages of the old result.
        if(historyData.size() > 0){
            historyData.clear();
            historyAdapter.notifyDataSetChanged();
        }
        totalCount = 0;
        currentIndex = 0;
        requestSendHistory();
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

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", data == null ? "Data Empty~!!!!" : data.getString("response"));
        if (data != null) {
            try {
                // The body is the JSON string that doAction stored under "response".
                JSONObject objBody = new JSONObject(data.getString("response"));
                // ResultCode selects one of three paths: OK dispatches on the action type,
                // RESULT_NO_LIST switches to the empty-state text, and any other code is reported
                // through onFail as a wrong request.
                if(ParserComm.RESULT_OK == objBody.getInt("ResultCode")){
                    // Only the SendHistory action is handled; an OK result for any other action
                    // code is ignored.
                    int action =  ParserComm.getAction(ActionType);
                    switch (action){
                        case ParserComm.CODE_SEND_HISTORY:
                            responseSendHistory(objBody);
                            break;
                    }
                }else if(ParserComm.RESULT_NO_LIST == objBody.getInt("ResultCode")){ // 데이터 없는경우
                    currentIndex = 0;
                    swipe_layout.setRefreshing(false);
                    txt_empty.setVisibility(View.VISIBLE);
                    list_history.setVisibility(View.GONE);
                }else{
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body, or a missing ResultCode, TotalCount or SendHistoryList, ends
                // up here as a parser error, including exceptions thrown from responseSendHistory.
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            }
        } else {
            // Reached when NetworkCommand delivers no bundle at all.
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        }
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // Clears the loading flag and the refresh spinner before showing the error, so
        // pull-to-refresh and search can start a new request.
        isLoading = false;
        swipe_layout.setRefreshing(false);
        // The dialog uses the Holo light theme and only dismisses itself; it does not retry the
        // request.
        new AlertDialog.Builder(mContext,android.R.style.Theme_Holo_Light).setTitle(R.string.popup_error_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    private void initView(View view){
        // mContext is set here, so onFail, showDatePicker and requestSendHistory all depend on
        // initView having run first.
        mContext = getActivity();

        toggleTab = new ArrayList<ToggleButton>();
        toggleTab.add((ToggleButton)view.findViewById(R.id.toggle_incomming));
        toggleTab.add((ToggleButton)view.findViewById(R.id.toggle_outgoing));
        toggleTab.add((ToggleButton)view.findViewById(R.id.toggle_missed));
        toggleTab.add((ToggleButton)view.findViewById(R.id.toggle_refused));

        for(ToggleButton btn : toggleTab){
            btn.setOnClickListener(this);
        }
        // The first toggle and the first date shortcut start active, matching the initial value 0
        // of currentTab and currentDateTab.
        toggleTab.get(0).setChecked(true);

        dateTermTab = new ArrayList<ImageButton>();
        dateTermTab.add((ImageButton)view.findViewById(R.id.imgbtn_today));
        dateTermTab.add((ImageButton)view.findViewById(R.id.imgbtn_week));
        dateTermTab.add((ImageButton)view.findViewById(R.id.imgbtn_month));
        dateTermTab.add((ImageButton)view.findViewById(R.id.imgbtn_month3));

        for(ImageButton imgBtn : dateTermTab){
            imgBtn.setOnClickListener(this);
        }
        dateTermTab.get(0).setSelected(true);

        txt_start_date = view.findViewById(R.id.txt_start_date);
        txt_start_date.setOnClickListener(this);
        txt_end_date = view.findViewById(R.id.txt_end_date);
        txt_end_date.setOnClickListener(this);

        ((ImageButton)view.findViewById(R.id.imgbtn_search)).setOnClickListener(this);

        swipe_layout = view.findViewById(R.id.swipe_layout);
        swipe_layout.setOnRefreshListener(this);
        swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        txt_empty = view.findViewById(R.id.txt_empty);
        list_history = view.findViewById(R.id.list_history);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        list_history.setLayoutManager(mLayoutManager);
        historyAdapter = new HistoryAdapter(mContext, historyData, null);
        list_history.setAdapter(historyAdapter);

        // Dates must be filled before the first request because doAction reads them back from
        // these two text views.
        setDefaultDate(0);
        requestSendHistory();
    }


    /**
     * Built once and reused. requestSendHistory removes it at the start of each request and
     * responseSendHistory adds it back, so it is attached only between a successful page and the
     * next request.
     */
    private void addScrollListener(){
        if(scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = mLayoutManager.getItemCount() ;
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    QLog.d(TAG, "onScrolled totalItemCount : " + totalItemCount + " lastVisibleItem : " + lastVisibleItem);
                    // Loads the next page only when idle, when the last adapter row is visible and
                    // when the server total exceeds the loaded rows; with totalCount 120 and 100
                    // rows loaded, reaching row 99 requests offset 100.
                    if (!isLoading && ((totalItemCount - 1) == lastVisibleItem) && (totalCount > historyData.size())) {
                        requestSendHistory();
                    }
                }
            };
        }
        list_history.addOnScrollListener(scrollListener);
    }

    private void removeScrollListener(){
        if(scrollListener != null) {
            list_history.removeOnScrollListener(scrollListener);
        }
    }


    /**
     * The clicked toggle is set checked even when it was already on, because a ToggleButton flips
     * its own state on click; all the others are unchecked, so exactly one stays on.
     */
    private void setTabBtn(int id){
        boolean isChaged = false;
        for(int i=0; i<toggleTab.size(); i++) {
            if (id == toggleTab.get(i).getId()) {
                if(currentTab != i){
                    currentTab = i;
                    isChaged = true;
                }
                toggleTab.get(i).setChecked(true);
            } else {
                toggleTab.get(i).setChecked(false);
            }
        }
        // Only a change of tab reloads; tapping the current tab again leaves the list as it is.
        if(isChaged){
            currentIndex = 0;
            historyData.clear();
            historyAdapter.notifyDataSetChanged();
            requestSendHistory();
        }
    }

    /**
     * Same single-selection pattern as setTabBtn, using the selected state instead of checked; a
     * change also overwrites any hand-picked dates with the range for the new shortcut before
     * reloading.
     */
    private void setDateTabBtn(int id){
        boolean isChanged = false;
        for(int i=0; i<dateTermTab.size(); i++){
            if(id == dateTermTab.get(i).getId()){
                if(currentDateTab != i){
                    isChanged = true;
                    currentDateTab = i;
                }
                dateTermTab.get(i).setSelected(true);
            }else{
                dateTermTab.get(i).setSelected(false);
            }
        }
        if(isChanged){
            currentIndex = 0;
            historyData.clear();
            historyAdapter.notifyDataSetChanged();

            setDefaultDate(currentDateTab);
            requestSendHistory();
        }
    }

    /**
     * The end date is always today; the start is today, seven days back, one month back or three
     * months back for tabs 0 to 3. Both are yyyy-MM-dd text that requestSendHistory sends
     * unchanged and showDatePicker parses back. Any other tab value sets only the end date.
     */
    private void setDefaultDate(int dateTab){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date today = new Date(cal.getTimeInMillis());
        txt_end_date.setText(format.format(today));

        switch (dateTab){
            case 0:
                txt_start_date.setText(format.format(today));
                break;
            case 1:
                cal.add(Calendar.DATE, (-7));
                txt_start_date.setText(format.format(new Date(cal.getTimeInMillis())));
                break;
            case 2:
                // Calendar.add with MONTH keeps the day of month where it can and clamps it to the
                // last valid day of a shorter month.
                cal.add(Calendar.MONTH, (-1));
                txt_start_date.setText(format.format(new Date(cal.getTimeInMillis())));
                break;
            case 3:
                cal.add(Calendar.MONTH, (-3));
                txt_start_date.setText(format.format(new Date(cal.getTimeInMillis())));
                break;
        }
    }
    /**
     * Opens the picker on the date currently shown in the tapped field, or on today when that
     * field is empty.
     */
    private void showDatePicker(final int id){
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        if(R.id.txt_start_date == id){
            if(!StringUtil.isEmpty(txt_start_date.getText().toString())){
                String[] dates = txt_start_date.getText().toString().split("-");
                year = Integer.parseInt(dates[0]);
                // The text holds months 1 to 12 while Calendar and DatePickerDialog use 0 to 11,
                // hence the minus one here and the plus one when formatting back.
                month = Integer.parseInt(dates[1]) -1;
                day = Integer.parseInt(dates[2]);
            }
        }else if(R.id.txt_end_date == id){
            if(!StringUtil.isEmpty(txt_end_date.getText().toString())){
                String[] dates = txt_end_date.getText().toString().split("-");
                year = Integer.parseInt(dates[0]);
                month = Integer.parseInt(dates[1]) -1;
                day = Integer.parseInt(dates[2]);
            }
        }

        DatePickerDialog dateDlg = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picked date is only accepted if the start date is not after the end date
                Calendar stCal = Calendar.getInstance(), edCal = Calendar.getInstance();
                // Both calendars start from the current instant and only year, month and day are
                // replaced, so they share a time of day and the check is effectively by date; an
                // empty opposite field leaves that side at today.
                if(R.id.txt_start_date == id){
                    stCal.set(Calendar.YEAR, year);
                    stCal.set(Calendar.MONTH, month);
                    stCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if(!StringUtil.isEmpty(txt_end_date.getText().toString())){
                        String[] dates = txt_end_date.getText().toString().split("-");
                        edCal.set(Calendar.YEAR,Integer.parseInt(dates[0]));
                        edCal.set(Calendar.MONTH, Integer.parseInt(dates[1])-1);
                        edCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
                    }

                    // A start after the end is dropped silently and the field keeps its old value;
                    // equal dates are accepted.
                    if(stCal.getTimeInMillis() <= edCal.getTimeInMillis()){
                        txt_start_date.setText(String.format("%04d-%02d-%02d", year, (month+1), dayOfMonth));
                    }
                }else if(R.id.txt_end_date == id){
                    edCal.set(Calendar.YEAR, year);
                    edCal.set(Calendar.MONTH, month);
                    edCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if(!StringUtil.isEmpty(txt_start_date.getText().toString())){
                        String[] dates = txt_start_date.getText().toString().split("-");
                        stCal.set(Calendar.YEAR,Integer.parseInt(dates[0]));
                        stCal.set(Calendar.MONTH, Integer.parseInt(dates[1])-1);
                        stCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
                    }

                    if(stCal.getTimeInMillis() <= edCal.getTimeInMillis()){
                        txt_end_date.setText(String.format("%04d-%02d-%02d", year, (month+1), dayOfMonth));
                    }
                }

            }
        }, year, month, day);

        dateDlg.show();
    }

    /**
     * Marks loading and detaches the scroll listener before starting, so scrolling cannot trigger
     * an overlapping request.
     */
    private void requestSendHistory(){
        isLoading = true;
        removeScrollListener();
        new NetworkCommand(mContext, "SendHistory", true){

            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(mContext));
                // Offset of the first row to return; currentIndex 2 with PAGE_CNT 50 sends 100.
                param.put("IndexCount", (currentIndex * PAGE_CNT));
                param.put("start_date", txt_start_date.getText().toString());
                param.put("end_date", txt_end_date.getText().toString());
                // currentTab runs 0 to 3 in the order of the toggles in toggleTab.
                param.put("type", currentTab);

                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);

                // Advanced only after RequestCommon returns without throwing, so a failed request
                // leaves the offset unchanged and the next request asks for the same page.
                currentIndex++;
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * Appends this page to the rows already loaded instead of replacing them, so any new query
     * must first clear historyData and reset currentIndex, as every filter handler does.
     */
    private void responseSendHistory(JSONObject objBody) throws JSONException{
        // A missing TotalCount or SendHistoryList throws JSONException, which onSuccess turns into
        // a parser error dialog.
        totalCount = objBody.getInt("TotalCount");
        JSONArray array = objBody.getJSONArray("SendHistoryList");
        for(int i=0; i<array.length(); i++){
            HistoryParam param = new HistoryParam(array.getJSONObject(i));
            historyData.add(param);
        }
        historyAdapter.setData(historyData);
        swipe_layout.setRefreshing(false);
        txt_empty.setVisibility(View.GONE);
        list_history.setVisibility(View.VISIBLE);

        // The listener is re-armed only here, after rows were added, and isLoading is cleared
        // last, so the listener sees the new row count.
        addScrollListener();
        isLoading = false;
    }
}
