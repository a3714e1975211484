/*
 * Shows and edits the list of phone numbers whose message sending is restricted. The user types a
 * three-part number, or picks one in ContactsActivity, and adds it on the server; list rows can be
 * selected and released on the server; the list itself loads from the server page by page. Every
 * request is an anonymous NetworkCommand whose doAction builds a JSON body and puts the server
 * response into a Bundle, and onSuccess then sends that response to the matching response method
 * by action type. The fields restrictList, refreshList, currentIndex, totalCount, isLoading and
 * the scroll listener carry the paging state between these calls. The adapter reports row check
 * toggles and single releases back through mHandler.
 */
package com.zalmenix.messageback.addsetting.restrict;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenix.messageback.MainActivity;
import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.ResizeAnimation;
import com.zalmenix.messageback.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, success and fail listener, so every button here and every
 * NetworkCommand started here reports back into this instance.
 */
public class RestrictFragment extends Fragment implements View.OnClickListener, NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {

    private String TAG = RestrictFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;
    private Context mContext;

    /**
     * True while the input panel linear_appender is open; imgbtn_expand flips it before starting
     * the matching animation.
     */
    private boolean currentExpand = true;

    private LinearLayout linear_appender;

    /**
     * Natural height of linear_appender, measured once in initView and used as the target height
     * when the panel reopens.
     */
    private int expandHeight = 0;

    /**
     * Number of pages loaded so far. requestRestrictList sends it as the next page and then
     * increments it, and a reload fetches pages again until it reaches this count; after two pages
     * it is 2, so the next request starts at index 100.
     */
    private int currentIndex = 0;
    /**
     * Page size; each request's index is PAGE_CNT times the page, so page 3 starts at row 150.
     */
    private int PAGE_CNT = 50;
    /**
     * TotalCnt from the latest list response; it is compared with the loaded row count to decide
     * whether more pages remain.
     */
    private int totalCount = 0;

    private ImageButton imgbtn_expand;

    private EditText edt_phone01;
    private EditText edt_phone02;
    private EditText edt_phone03;

    private RestrictAdapter mRestrictAdapter;
    /**
     * The same instance is handed to the adapter in initView, so it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<RestrictParam> restrictList;
    /**
     * Collects rows during a reload, so the visible list stays unchanged until every page that was
     * shown before has been fetched again.
     */
    private ArrayList<RestrictParam> refreshList;
    private LinearLayoutManager mLayoutManager;

    private TextView txt_empty;

    private Button btn_all_check;
    private Button btn_all_release;

    private RecyclerView list_restrict;

    /**
     * Set by requestRestrictListForData and cleared by the response methods and onFail; while it
     * is set, reaching the bottom of the list does not request another page.
     */
    private boolean isLoading = false;
    /**
     * Created lazily by setScrollListener, then reused each time it is added or removed.
     */
    private RecyclerView.OnScrollListener mScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_restrict, container, false);
        // initView also starts the first list request, so the list begins loading as soon as the
        // view is created.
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
        // With the reference cleared, onButtonPressed does nothing after detach.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both ContactsActivity launches use 1001. The result code and the data are not read, so
        // any return from that screen reloads every page already shown, starting at page 0 with an
        // empty refreshList.
        if (1001 == requestCode) {
            btn_all_check.setSelected(false);
            refreshList = new ArrayList<>();
            requestRestrictListForData(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Read on every click by casting mContext to MainActivity; only the two ContactsActivity
        // launches use it, as the "MarginTop" extra.
        int marginTop = ((MainActivity)mContext).getActionBarHeight();
        switch (v.getId()) {
            case R.id.imgbtn_expand:
                // The flag changes right away, but the button icon only changes when the animation
                // ends.
                if (currentExpand) {
                    currentExpand = false;
                    closeAnimation_ver(linear_appender);
                } else {
                    currentExpand = true;
                    openAnimation_ver(linear_appender);
                }
                break;
            case R.id.btn_all_check:
                // Flips the select-all state and copies it to every row. checkStatusChanger then
                // derives the button state again, so on an empty list the button ends up selected,
                // because 0 selected equals 0 rows.
                if (btn_all_check.isSelected()) {
                    btn_all_check.setSelected(false);
                } else {
                    btn_all_check.setSelected(true);
                }
                for (int i = 0; i < restrictList.size(); i++) {
                    restrictList.get(i).setSelected(btn_all_check.isSelected());
                }
                mRestrictAdapter.setData(restrictList);
                checkStatusChanger();
                break;
            case R.id.btn_all_release:
                // Counts selected rows only to choose between the error dialog and the request;
                // requestRestrictRelease collects the selected rows again itself.
                int checkCnt = 0;
                for (int i = 0; i < restrictList.size(); i++) {
                    if (restrictList.get(i).isSelected()) {
                        checkCnt++;
                    }
                }
                if (checkCnt == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light);
                    builder.setTitle("오류").setMessage("선택된 전화번호가 없습니다\n전화번호를 선택해 주세요").setPositiveButton(R.string.popup_confirm, null).show();
                } else {
                    requestRestrictRelease();
                }
                break;
            // The same activity opens in "Contacts" mode here and in "CallLog" mode below; both
            // use request code 1001, so their results are handled the same way.
            case R.id.btn_get_contacts:
                Intent intent = new Intent(mContext, ContactsActivity.class);
                intent.putExtra("MarginTop", marginTop);
                intent.putExtra("Mode", "Contacts");
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_get_call_history:
                Intent callLogIntent = new Intent(mContext, ContactsActivity.class);
                callLogIntent.putExtra("MarginTop", marginTop);
                callLogIntent.putExtra("Mode", "CallLog");
                startActivityForResult(callLogIntent, 1001);
                break;
            case R.id.btn_restrict_add:
                // checkNumbers returns an empty string unless all three fields are filled. It is
                // called again to get the joined number and to look up the contact name for it.
                if (!StringUtil.isEmpty(checkNumbers())) {
                    requestRestrictAdd(checkNumbers(), getContacts(checkNumbers()));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light);
                    builder.setTitle(R.string.popup_error_title)
                            .setMessage(R.string.login_id_hint)
                            .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        // Logs the raw response, or a placeholder text when the bundle is null.
        QLog.i(TAG, "onSuccess(" + ActionType + ")", (data == null) ? "Data Empty~!!!!" : data.getString("response"));
        if (data != null) {
            try {
                JSONObject objBody = new JSONObject(data.getString("response"));
                // There are three outcomes: RESULT_OK goes to the handler for the action;
                // RESULT_NO_LIST shows the empty view whatever the action was; any other code goes
                // to onFail with WRONG_REQUEST.
                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_RESTRICT_NUMBER:
                            // Only requestRestrictListForData puts "Page", so this key tells the
                            // reload path apart from the incremental path, since both use action
                            // "RestrictNumber".
                            if (data.containsKey("Page")) {
                                int page = data.getInt("Page", 0);
                                responseRestrictListForData(page, objBody);
                            } else {
                                responseRestrictList(objBody);
                            }
                            break;
                        case ParserComm.CODE_RESTRICT_ADD:
                            responseRestrictAdd(objBody);
                            break;
                        case ParserComm.CODE_RESTRICT_CANCEL:
                            // Both release requests put "SelCnt": the count of numbers sent, or 1
                            // for a single release.
                            if (data.containsKey("SelCnt")) {
                                int cnt = data.getInt("SelCnt", 1);
                                responseRestrictRelease(cnt, objBody);
                            }
                            break;
                    }
                } else if (ParserComm.RESULT_NO_LIST == objBody.getInt("ResultCode")) {
                    // Resets paging and hides the list, but leaves the contents of restrictList as
                    // they are.
                    currentIndex = 0;
                    txt_empty.setVisibility(View.VISIBLE);
                    list_restrict.setVisibility(View.GONE);
                } else {
                    onFail(ActionType, command, ParserComm.WRONG_REQUEST, "잘못된 요청값을 전송하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(ActionType, command, ParserComm.ERROR_PARSER, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
            }
        } else {
            // A null bundle goes to onFail with ERROR_EMPTY.
            onFail(ActionType, command, ParserComm.ERROR_EMPTY, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        }
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // Clears the loading flag so that a later scroll to the bottom can request again.
        isLoading = false;
        // A failed list request took the scroll listener away; it comes back so the page can be
        // asked for again.
        if ("RestrictNumber".equals(ActionType)) {
            setScrollListener();
        }
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setMessage(errorMessage)
                .setTitle(R.string.popup_error_title)
                .setPositiveButton(R.string.popup_confirm, null)
                .show();
    }

    /**
     * 페이지 단위 리스트 조회 요청
     * @param page  페이지 정보
     */
    private void requestRestrictListForData(final int page) {
        // Marks loading and detaches the scroll listener, so that scrolling cannot start an
        // overlapping page request while this one runs.
        isLoading = true;
        removeScrollListener();
        // doAction fills the Bundle that onSuccess later receives as data.
        new NetworkCommand(mContext, "RestrictNumber", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();

                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));

                param.put("u_mobile", StringUtil.getPhoneNumber(mContext));

                // Row offset of the page, for example page 2 gives index 100.
                param.put("index", PAGE_CNT * page);
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);

                // Sends the page number back to onSuccess, which passes it to
                // responseRestrictListForData.
                data.putInt("Page", page);
                data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }


    /**
     * 페이지 단위 리스트 조회 요청 성공 처리<br/>
     * 이전에 조회했던 페이지까지 다시 조회한 뒤 리스트를 갱신한다
     * @param page  페이지 정보
     * @param objBody json parser
     * @throws JSONException
     */
    private void responseRestrictListForData(int page, JSONObject objBody) throws JSONException {
        totalCount = objBody.getInt("TotalCnt");
        if (totalCount == 0) {
            currentIndex = 0;
            restrictList.clear();
            txt_empty.setVisibility(View.VISIBLE);
            list_restrict.setVisibility(View.GONE);
        } else {
            txt_empty.setVisibility(View.GONE);
            list_restrict.setVisibility(View.VISIBLE);

            JSONArray array = objBody.getJSONArray("RestrictList");

            // Rows go into refreshList, not restrictList, so the shown list changes only once the
            // reload is complete.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                RestrictParam param = new RestrictParam(item);
                refreshList.add(param);
            }
            // After the increment, page is the number of pages fetched. Fetching continues until
            // it reaches the earlier currentIndex or every row is in. With currentIndex 3 and
            // TotalCnt 120: page 0 gives 1 (1 < 3 and 120 > 50), page 1 gives 2 (2 < 3 and 120 >
            // 100), page 2 gives 3, which stops. If currentIndex is 0 or 1, only page 0 is
            // fetched.
            page++;
            if (page < currentIndex && totalCount > refreshList.size()) {
                requestRestrictListForData(page);
            } else {
                // Storing the pages fetched lets requestRestrictList continue from the next page.
                currentIndex = page;
                if (restrictList != null) {
                    restrictList.clear();
                }
                // Copies into the same restrictList instance, because the adapter holds that
                // instance.
                for (int i = 0; i < refreshList.size(); i++) {
                    restrictList.add(refreshList.get(i));
                }
                mRestrictAdapter.setData(restrictList);
                // When every row is loaded the listener stays off; otherwise it is attached so
                // that scrolling to the bottom fetches the next page.
                if (totalCount == refreshList.size()) {
                    removeScrollListener();
                } else {
                    setScrollListener();
                }
            }
        }

        isLoading = false;
    }

    /**
     * 리스트 조회 요청
     */
    private void requestRestrictList() {
        // Detached during the request so that the bottom-of-list trigger cannot fire again before
        // this page arrives.
        removeScrollListener();
        new NetworkCommand(mContext, "RestrictNumber", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();

                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));

                param.put("u_mobile", StringUtil.getPhoneNumber(mContext));

                // Sends the current page and then increments currentIndex inside doAction; from 0
                // this asks for index 0 and leaves currentIndex at 1.
                param.put("index", PAGE_CNT * currentIndex);
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);

                data.putString("response", response);
                currentIndex++;
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * 리스트 조회 요청 성공 처리
     * @param objBody JSON파서
     * @throws JSONException
     */
    private void responseRestrictList(JSONObject objBody) throws JSONException {
        totalCount = objBody.getInt("TotalCnt");
        if (totalCount == 0) {
            currentIndex = 0;
            txt_empty.setVisibility(View.VISIBLE);
            list_restrict.setVisibility(View.GONE);
        } else {
            txt_empty.setVisibility(View.GONE);
            list_restrict.setVisibility(View.VISIBLE);

            // Rows are appended to the existing restrictList, so each page adds to the ones before
            // it.
            JSONArray array = objBody.getJSONArray("RestrictList");

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                RestrictParam param = new RestrictParam(item);
                restrictList.add(param);
            }
            mRestrictAdapter.setData(restrictList);
            // The same stop rule as the reload path: no listener once the loaded rows match
            // TotalCnt.
            if (totalCount == restrictList.size()) {
                removeScrollListener();
            } else {
                setScrollListener();
            }
        }
        isLoading = false;
    }

    /**
     * 리스트 추가 요청
     * @param num 입력된 전화번호
     * @param name 전화번호의 이름
     */
    private void requestRestrictAdd(final String num, final String name) {
        // Sends a one-element add_list holding the joined number and the contact name looked up
        // for it.
        new NetworkCommand(mContext, "RestrictAdd", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();

                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));

                param.put("u_mobile", StringUtil.getPhoneNumber(mContext));

                JSONArray array = new JSONArray();

                JSONObject item = new JSONObject();
                item.put("add_num", num);
                item.put("add_name", name);
                array.put(item);

                param.put("add_list", array);
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * 리스트 추가 요청 성공 처리
     * @param objBody json parser
     * @throws JSONException
     */
    private void responseRestrictAdd(JSONObject objBody) throws JSONException {
        // Clears the input fields and the selection, resets paging and empties the list, then
        // loads again from page 0 through the incremental path, so only the first page shows
        // afterwards.
        edt_phone01.setText("");
        edt_phone02.setText("");
        edt_phone03.setText("");
        btn_all_check.setSelected(false);
        currentIndex = 0;
        if (restrictList != null) {
            restrictList.clear();
        }
        requestRestrictList();
    }

    /**
     * 리스트에서 선택된 항목을 추출하여 서버에 제한 해제를 요청한다
     */
    private void requestRestrictRelease() {
        // Selected rows are read when doAction runs; SelCnt records how many were sent in
        // cancel_list.
        new NetworkCommand(mContext, "RestrictCancel", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();

                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));

                param.put("u_mobile", StringUtil.getPhoneNumber(mContext));

                JSONArray array = new JSONArray();
                for (int i = 0; i < restrictList.size(); i++) {
                    if (restrictList.get(i).isSelected()) {
                        JSONObject item = new JSONObject();
                        item.put("restrict_id", restrictList.get(i).getIdx());
                        item.put("restrict_num", restrictList.get(i).getPhone_num());
                        array.put(item);
                    }
                }
                param.put("cancel_list", array);
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                data.putInt("SelCnt", array.length());
                data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * 지정된 위치의 단일 항목에 대한 제한 해제를 요청한다
     */
    private void requestRestrictReleaseSingle(final int position) {
        // Reads the row at the adapter position inside doAction and sends it as a one-element
        // cancel_list.
        new NetworkCommand(mContext, "RestrictCancel", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();

                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));

                param.put("u_mobile", StringUtil.getPhoneNumber(mContext));

                JSONArray array = new JSONArray();
                JSONObject item = new JSONObject();
                item.put("restrict_id", restrictList.get(position).getIdx());
                item.put("restrict_num", restrictList.get(position).getPhone_num());
                array.put(item);
                param.put("cancel_list", array);
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                // A count of 1 makes responseRestrictRelease show the singular message.
                data.putInt("SelCnt", 1);
                data.putString("response", response);
            }
        }.setOnFailListener(this).setOnSuccessListener(this).start();
    }

    /**
     * 리스트 삭제 요청 성공 처리
     * @param selCnt 선택된 항목의 갯수 저장
     * @param objBody json parser
     * @throws JSONException
     */
    private void responseRestrictRelease(int selCnt, JSONObject objBody) throws JSONException {
        // Reloads every page shown before the release through the refresh path, then confirms. For
        // more than one number the count is formatted into the message, for example 3 gives the
        // plural text with "3".
        btn_all_check.setSelected(false);
        refreshList = new ArrayList<>();
        requestRestrictListForData(0);

        String msg = "메시지발송 제한 해제되었습니다.";
        if (1 < selCnt) {
            msg = String.format("%d개의 전화번호가 메시지발송 제한 해제되었습니다.", selCnt);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light);
        builder.setTitle("발송제한 해제").setMessage(msg).setPositiveButton(R.string.popup_confirm, null).show();
    }

    /**
     * Handed to the adapter in initView. HANDLE_CHECK carries the row position in arg1 and the new
     * Boolean state in obj; HANDLE_RELEASE carries the row position in arg1.
     */
    public Handler mHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constract.HANDLE_CHECK:
                    restrictList.get(msg.arg1).setSelected((Boolean)msg.obj);
                    mRestrictAdapter.setData(restrictList);
                    checkStatusChanger();
                    break;
                case Constract.HANDLE_RELEASE:
                    requestRestrictReleaseSingle(msg.arg1);
                    break;
            }
        }
    };

    private void initView(View view) {
        // Every other method uses mContext, so nothing else may run before initView has set it.
        mContext = getActivity();

        StringUtil.overrideFonts(getActivity(), view, null);

        LinearLayout linear_btn = view.findViewById(R.id.linear_btn);
        linear_btn.setOnClickListener(this);

        Button btn_get_contacts = view.findViewById(R.id.btn_get_contacts);
        btn_get_contacts.setOnClickListener(this);

        Button btn_get_call_history = view.findViewById(R.id.btn_get_call_history);
        btn_get_call_history.setOnClickListener(this);

        Button btn_restrict_add = view.findViewById(R.id.btn_restrict_add);
        btn_restrict_add.setOnClickListener(this);

        imgbtn_expand = view.findViewById(R.id.imgbtn_expand);
        imgbtn_expand.setOnClickListener(this);

        btn_all_check = view.findViewById(R.id.btn_all_check);
        btn_all_check.setOnClickListener(this);

        btn_all_release = view.findViewById(R.id.btn_all_release);
        btn_all_release.setOnClickListener(this);

        linear_appender = view.findViewById(R.id.linear_appender);
        // Measuring with UNSPECIFIED specs gives the panel's natural height before layout; that
        // height is the target of later expand animations.
        linear_appender.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        expandHeight = linear_appender.getMeasuredHeight();

        edt_phone01 = view.findViewById(R.id.edt_phone01);
        edt_phone02 = view.findViewById(R.id.edt_phone02);
        edt_phone03 = view.findViewById(R.id.edt_phone03);

        txt_empty = view.findViewById(R.id.txt_empty);
        list_restrict = view.findViewById(R.id.list_restrict);

        restrictList = new ArrayList<>();
        new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        list_restrict.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayout.VERTICAL);
        // 리스트의 현재 포지션 지정
        mLayoutManager.scrollToPosition(0);
        list_restrict.setLayoutManager(mLayoutManager);
        // The adapter gets the same restrictList and mHandler, so row events come back through
        // handleMessage.
        mRestrictAdapter = new RestrictAdapter(mContext, restrictList, Constract.TYPE_RESTRICT, mHandler);
        list_restrict.setAdapter(mRestrictAdapter);

        // Loads the first page; currentIndex is 0 at this point.
        requestRestrictList();
    }

    /**
     * 리스트 최하단 스크롤했을경우<br/>
     * 아이템이 남은경우 처리를 위한 이벤트 리스너 생성<br/>
     * 이벤트 할당
     */
    private void setScrollListener() {
        if (mScrollListener == null) {
            // Fires when the last row becomes visible while no reload is running, and asks for the
            // next page only if the server reported more rows than are loaded.
            mScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = mLayoutManager.getItemCount();
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                    if (!isLoading && (totalItemCount - 1 == lastVisibleItem)) {
                        QLog.d(TAG, "onScrolled()");
                        if (totalCount > restrictList.size()) {
                            requestRestrictList();
                        }
                    }
                }
            };
        }
        // Callers detach the listener before each list request and attach it again from the
        // response or from onFail.
        list_restrict.addOnScrollListener(mScrollListener);
    }

    /**
     * 자동으로 발생하는 스크롤 리스너를 제거한다
     */
    private void removeScrollListener() {
        if (mScrollListener != null) {
            list_restrict.removeOnScrollListener(mScrollListener);
        }
    }

    /**
     * 추가 버튼 클릭 시 번호가 정상적으로 입력되었는지 체크한다<br/>
     * 빈칸이 비어있는경우 제대로 입력이 되지 않은것이므로 빈칸 반환
     * @return
     */
    private String checkNumbers() {
        // All three fields must be non-empty. They are joined with hyphens, so "02", "123" and
        // "4567" give "02-123-4567"; otherwise the result is an empty string.
        if (!StringUtil.isEmpty(edt_phone01.getText().toString())
                && !StringUtil.isEmpty(edt_phone02.getText().toString())
                && !StringUtil.isEmpty(edt_phone03.getText().toString())) {
            return edt_phone01.getText().toString() + "-" + edt_phone02.getText().toString() + "-" + edt_phone03.getText().toString();
        }
        return "";
    }

    /**
     * 해당 뷰에 대한 확장 애니메이션 적용
     * @param vg 확장 애니메이션을 적용할 뷰
     */
    private void openAnimation_ver(View vg) {
        QLog.d(TAG, "openAnimation_ver");
        DisplayMetrics dm = new DisplayMetrics();
        ((MainActivity)mContext).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Expands to the full screen width and to expandHeight over 700 ms, with an overshoot
        // interpolator.
        ResizeAnimation resizeAnimation = new ResizeAnimation(vg, dm.widthPixels, expandHeight);
        resizeAnimation.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));
        resizeAnimation.setDuration(700);

        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                QLog.d(TAG, "openAnimation_ver_onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                QLog.d(TAG, "openAnimation_ver_onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                QLog.d(TAG, "openAnimation_ver_onAnimationEnd");
                // Changes the icon only after the panel has fully opened.
                imgbtn_expand.setImageResource(R.drawable.forbiden_extension);
            }
        });

        vg.startAnimation(resizeAnimation);
    }

    /**
     * 선택된 레이아웃뷰의 높이를 축소하는 애니메이션 적용
     * @param vg 축소할 레이아웃 뷰
     */
    private void closeAnimation_ver(View vg) {
        QLog.d(TAG, "closeAnimation_ver");
        DisplayMetrics dm = new DisplayMetrics();
        ((MainActivity)mContext).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Shrinks to a height of 1 rather than 0, over 400 ms with deceleration.
        ResizeAnimation resizeAnimation = new ResizeAnimation(vg, dm.widthPixels, 1);
        resizeAnimation.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
        resizeAnimation.setDuration(400);

        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgbtn_expand.setImageResource(R.drawable.forbiden_collaps);
            }
        });

        vg.startAnimation(resizeAnimation);
    }

    /**
     * 전체선택 : 모든 아이템이 선택된 경우 전체선택 버튼을 선택 상태로 변경한다
     */
    private void checkStatusChanger() {
        int selectedCnt = 0;
        for (int i = 0; i < restrictList.size(); i++) {
            if (restrictList.get(i).isSelected()) {
                selectedCnt++;
            }
        }
        // Any unselected row clears the button; an empty list counts as fully selected.
        if (selectedCnt == restrictList.size()) {
            btn_all_check.setSelected(true);
        } else {
            btn_all_check.setSelected(false);
        }
    }

    /**
     * 전화번호에 해당하는 연락처 이름값 반환<br/>
     * 연락처에 없으면 기본 문자열을 반환
     * @param phoneNum 찾고자 하는 전화번호
     * @return
     */
    private String getContacts(String phoneNum) {
        // Returned unchanged when no contact matches the number.
        String resultName = mContext.getString(R.string.history_item_not_contact);

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Matches the number either as given, with hyphens, or with the hyphens removed, for
        // example "02-123-4567" or "024567"-style digits only.
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
        String selectionArgs[] = new String[] {phoneNum, phoneNum.replaceAll("-", "")};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " DESC";

        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);
        if (cursor != null && 0 < cursor.getCount()) {
            // Each row overwrites resultName, so with the names sorted in descending order, the
            // name that sorts lowest wins when several contacts match.
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                resultName = name;
            }
        }
        // The cursor is closed whether or not it had rows; a null cursor returns the default name.
        if (cursor != null) {
            cursor.close();
        }
        return resultName;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * onButtonPressed forwards to this method only while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}
