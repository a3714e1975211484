/*
 * Shows the device's mobile-type contacts or its call log as a selectable list, loading ten rows
 * per query as the user scrolls to the end, and sends the selected numbers to the server for
 * registration as restricted numbers. The "Mode" extra picks the source once; from Android M on,
 * both read permissions must be granted before getNumberList runs. contactsList is shared with
 * RestrictAdapter: loaders append to it, the handler and select-all button set its flags, and
 * checkStatusChanger recounts it. The request reports through onSuccess or onFail, and a
 * successful registration closes the screen once its dialog is dismissed.
 */
package com.zalmenix.messageback.addsetting.restrict;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 연락처 액티비티
 */
public class ContactsActivity extends AppCompatActivity implements View.OnClickListener, NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {

    //--Value--//
    private String TAG = ContactsActivity.class.getSimpleName();

    //--Component--//
    private RelativeLayout relative_main;
    private RelativeLayout relative_contacts;

    private Button btn_all_check;
    private TextView txt_select_cnt;

    private RecyclerView list_contacts;
    /**
     * Created with the same list object as contactsList, so rows show whatever the loaders append
     * once setData refreshes the view.
     */
    private RestrictAdapter mContactsAdapter;
    private ArrayList<RestrictParam> contactsList;
    private TextView txt_empty;
    private TextView txt_title_name;

    private RecyclerView.OnScrollListener mScrollListener;
    private LinearLayoutManager mLayoutManager;
    /**
     * Page number for the next query, not a row index. It is multiplied by PAGE_INDEX to get the
     * LIMIT offset and incremented after each query that returns a cursor, so page 0 reads rows 0
     * to 9 and page 3 reads rows 30 to 39.
     */
    private int currentIndex = 0;       //연락처 목록의 현재 인덱스
    /**
     * Page size. A page returning fewer rows than this is taken as the last one and sets
     * isFullLoading.
     */
    private int PAGE_INDEX = 10;        //연락처 목록을 출력할때 1번에 나오는 데이터 양
    /**
     * Replaced in onCreate by the "Mode" extra. Only the exact string "Contacts" selects the
     * address book; any other value, including a missing extra, selects the call log.
     */
    private String currentMode = "Contacts";
    /**
     * Keeps the scroll listener from starting another load while getNumberList runs. It is set and
     * cleared within that one call.
     */
    private boolean isLoading = false;       //현재 로딩이 되고 있는중인지 확인
    /**
     * Once true it is never reset, so the scroll listener stops requesting pages for the rest of
     * this screen.
     */
    private boolean isFullLoading = false;

    //--System--//
    private Context mContext;

    //--Handler--//
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constract.HANDLE_CHECK:      //리스트 항목의 체크 상태 변경
                    // Expects msg.arg1 to be a position in contactsList and msg.obj a Boolean. The
                    // new flag is written into the shared list, the adapter is refreshed, and the
                    // count and select-all state are recomputed.
                    contactsList.get(msg.arg1).setSelected(((Boolean) msg.obj).booleanValue());
                    mContactsAdapter.setData(contactsList);
                    checkStatusChanger();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_contacts);
        overridePendingTransition(R.anim.slide_up_dialog, 0);

        // The sheet's top margin is the caller's MarginTop extra (0 when absent) plus
        // SCREEN_STATUS_BAR; for example, an extra of 40 with SCREEN_STATUS_BAR at 60 gives 100.
        int marginTop = getIntent().getIntExtra("MarginTop", 0);
        marginTop = Constract.SCREEN_STATUS_BAR + marginTop;

        mContext = this;
        relative_main = findViewById(R.id.relative_main);

        btn_all_check = findViewById(R.id.btn_all_check);
        btn_all_check.setOnClickListener(this);

        Button btn_all_release = findViewById(R.id.btn_all_release);
        btn_all_release.setOnClickListener(this);

        txt_select_cnt = findViewById(R.id.txt_select_cnt);

        relative_contacts = findViewById(R.id.relative_contacts);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_contacts.getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
        relative_contacts.setLayoutParams(params);

        LinearLayout linear_btn_controll = findViewById(R.id.linear_btn_controll);
        linear_btn_controll.setOnClickListener(this);

        contactsList = new ArrayList<>();
        txt_empty = findViewById(R.id.txt_empty);
        list_contacts = findViewById(R.id.list_contacts);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        list_contacts.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);

        list_contacts.setLayoutManager(mLayoutManager);
        // The adapter gets this activity's handler, which is how row check changes reach
        // handleMessage above.
        mContactsAdapter = new RestrictAdapter(mContext, contactsList, Constract.TYPE_CONTACTS, mHandler);
        list_contacts.setAdapter(mContactsAdapter);

        FrameLayout frame_close = findViewById(R.id.frame_close);
        frame_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_down, 0);
            }
        });

        // 연락처 리스트인지 통화기록 클릭인지 구분
        if(getIntent() != null) {
            // Read before loading starts, because getNumberList branches on currentMode.
            currentMode = getIntent().getStringExtra("Mode");
        }

        // Below Android M, read permissions are granted at install, so the list loads at once.
        // From M on, they are checked and possibly requested at runtime first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhoneNumberPermmission();
        } else  {
            getNumberList();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.setCurrentActivity(this);
    }

    /**
     * OnClick Listener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_all_check:    //모두 체크
                // Toggles the button, then copies its new state to every loaded row. Rows from
                // pages not yet loaded are not affected, which is why the scroll listener clears
                // the button when a new page loads.
                if (btn_all_check.isSelected()) {
                    btn_all_check.setSelected(false);
                } else {
                    btn_all_check.setSelected(true);
                }
                for (int i = 0; i < contactsList.size(); i++) {
                    contactsList.get(i).setSelected(btn_all_check.isSelected());
                }
                mContactsAdapter.setData(contactsList);
                checkStatusChanger();
                break;

            // Sends every currently selected row. With none selected, the request still goes out
            // with an empty add_list.
            case R.id.btn_all_release:
                requestRestrictNumAdd();
                break;
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The dim backdrop is applied only after the slide-up animation ends, over the transparent
        // window background set in onCreate.
        relative_main.setBackgroundColor(Color.argb(100, 0, 0, 0));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_down, 0);
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", ((data == null) ? "Data Empty~!!!!" : data.getString("response")));
        if (data != null) {
            try {
                // The body is the string that doAction in requestRestrictNumAdd stored under
                // "response".
                JSONObject objBody = new JSONObject(data.getString("response"));

                // Only a ResultCode equal to RESULT_OK reaches the action switch, and only the
                // restrict-add action is handled there; other actions with an OK result do
                // nothing.
                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_RESTRICT_ADD:
                            responseRestrictNumAdd(objBody);
                            break;
                    }

                } else {
                    // A parsed reply with any other ResultCode, a body that fails to parse, and a
                    // null data bundle each end in onFail, each with its own error code and
                    // message.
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

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        // Shows only errorMessage in a dialog the user dismisses. The action type, command and
        // error code are not used here, and the screen stays open.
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

    /**
     * 발신 제한 번호 등록
     */
    private void requestRestrictNumAdd() {
        // The "RestrictAdd" action type is passed to doAction and later to the listeners, where
        // onSuccess dispatches on it through ParserComm.getAction.
        new NetworkCommand(mContext, "RestrictAdd", true) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(ContactsActivity.this.mContext));
                param.put("PID", PrefsUtil.getPID(ContactsActivity.this.mContext));
                param.put("u_mobile", StringUtil.getPhoneNumber(ContactsActivity.this.mContext));

                JSONArray array = new JSONArray();
                // Builds add_list from the selected rows in list order, each as an add_num and
                // add_name pair. Unselected rows and pages not yet loaded are left out.
                for (int i = 0; i < contactsList.size(); i++) {
                    if (contactsList.get(i).isSelected()) {
                        JSONObject item = new JSONObject();
                        item.put("add_num", contactsList.get(i).getPhone_num());
                        item.put("add_name", contactsList.get(i).getName());
                        array.put(item);
                    }
                }
                param.put("add_list", array);

                Parser parser = new Parser(ContactsActivity.this.mContext);
                String response = parser.RequestCommon(param);
                // The raw reply is stored under "response", the key onSuccess reads back.
                data.putString("response", response);
            }
        }
                .setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();
    }

    /**
     * 발신제한 번호 등록 결과처리
     *
     * @param objBody
     * @throws JSONException
     */
    private void responseRestrictNumAdd(JSONObject objBody) throws JSONException {
        // The confirm button has no listener of its own. Closing the dialog by any means fires the
        // dismiss listener, which finishes the activity.
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setTitle("발송제한 추가")
                .setMessage("제한번호 등록이 완료 되었습니다.")
                .setPositiveButton("확인", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * 리스트 스크롤을 했을 경우 추가 리스너
     */
    private void setScrollListener() {
        // The listener object is created once and reused, so repeated add and remove calls attach
        // and detach the same instance.
        if (mScrollListener == null) {
            mScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Loads the next page only when more rows may exist, no load is running and
                    // the last adapter item is visible. For example, with 20 items loaded, seeing
                    // position 19 triggers the query for rows 20 to 29.
                    if(!isFullLoading) {
                        int totalItemCount = mLayoutManager.getItemCount();
                        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                        if(!isLoading && ((totalItemCount - 1) == lastVisibleItem)) {
                            QLog.d(TAG, "onScrolled()");
                            // The new page arrives unselected, so the select-all button is cleared
                            // to match.
                            if(btn_all_check != null) btn_all_check.setSelected(false);
                            getNumberList();
                        }
                    }
                }
            };
        }
        // Called after every load, including one that set isFullLoading and removed the listener;
        // the isFullLoading check above then keeps it inert.
        list_contacts.addOnScrollListener(mScrollListener);
    }

    /**
     * 스크롤 리스너 삭제
     */
    private void removeScrollListener() {
        if(mScrollListener != null) {
            list_contacts.removeOnScrollListener(mScrollListener);
        }
    }

    /**
     * 전화번호 목록을 가져옴
     */
    private void getNumberList() {
        // The listener is detached and isLoading is set around the whole load, so a scroll event
        // raised while rows are appended cannot start a second query.
        isLoading = true;
        removeScrollListener();
        if("Contacts".equals(currentMode)) {
            // 연락처 가져오기
            getContacts(mContext);
        } else {
            // 콜로그 가져오기
            getCallLog(mContext);
        }
        setScrollListener();
        isLoading = false;
    }

    /**
     * 시스템에 저장되어 있는 연락처 리스트 가져오기
     *
     * @param context 컨텍스트
     */
    private void getContacts(Context context) {
        int startIndex = PAGE_INDEX * currentIndex;
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE};
        // Only rows whose phone type is TYPE_MOBILE are returned. A contact without a mobile-type
        // number does not appear, and one with two mobile numbers appears once per number.
        String selection = ContactsContract.CommonDataKinds.Phone.TYPE + "=?";
        String[] selectionArg = {ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + ""};      //모바일 번호만
        // The page is cut in SQL by appending LIMIT offset, count to the sort order. With
        // currentIndex 1 this gives "… ASC LIMIT 10, 10", the second page in name order.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC" + " LIMIT " + startIndex + ", " + PAGE_INDEX;

        Cursor contacts = getContentResolver().query(uri, projection, selection, selectionArg, sortOrder);
        if (null != contacts) {
            if (contacts.getCount() > 0) {
                while (contacts.moveToNext()) {
                    String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String phoneNumber = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    RestrictParam restrictData = new RestrictParam();
                    QLog.d(TAG, "");
                    restrictData.setPhone_num(phoneNumber);
                    restrictData.setName(name);
                    contactsList.add(restrictData);
                }
                // A short page (for example 7 rows) marks the end. A final page of exactly 10 rows
                // is only detected when the next query returns nothing and the else branch below
                // sets the flag.
                if(PAGE_INDEX > contacts.getCount()) {
                    isFullLoading = true;
                    removeScrollListener();
                }
                contacts.close();
                mContactsAdapter.setData(contactsList);
                txt_empty.setVisibility(View.GONE);
                list_contacts.setVisibility(View.VISIBLE);
            } else {
                // An empty page ends paging but leaves the adapter and the visibility of the list
                // and txt_empty unchanged.
                isFullLoading = true;
                removeScrollListener();
                contacts.close();
            }
            // The page counter advances whenever the query returned a cursor, even an empty one. A
            // null cursor leaves it unchanged.
            currentIndex++;
        }
    }

    /**
     * 디바이스에 저장된 통화기록을 가져오기
     *
     * @param context
     */
    private void getCallLog(Context context) {
        Uri contacts = CallLog.Calls.CONTENT_URI;
        int startIndex = PAGE_INDEX * currentIndex;

        String[] PROJECTION_CALL_LOGS = new String[] {
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
        };
        String selection =  null;
        String[] selectionArg = null;
        // Newest calls come first, paged the same way as contacts. Every call type is included
        // because selection is null.
        final String sortOrder = CallLog.Calls.DATE + " DESC LIMIT " + startIndex + ", " + PAGE_INDEX;
        try {
            Cursor cursor = context.getContentResolver().query(contacts, PROJECTION_CALL_LOGS, selection, selectionArg, sortOrder);
            if(null != cursor) {
                if (cursor.getCount() > 0) {
                    int number_index = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int type_index = cursor.getColumnIndex(CallLog.Calls.TYPE);
                    int name_index = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                    int id_index = cursor.getColumnIndex(CallLog.Calls._ID);
                    int date_index = cursor.getColumnIndex(CallLog.Calls.DATE);
                    while (cursor.moveToNext()) {
                        String sendTo = cursor.getString(number_index);
                        int callType = cursor.getInt(type_index);
                        String cachedName = cursor.getString(name_index);
                        long date = cursor.getLong(date_index);

                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                        String callingdate = sf.format(new Date(date));

                        QLog.d(TAG, "");

                        RestrictParam param = new RestrictParam();
                        param.setPhone_num(sendTo);
                        param.setCallType(callType);

                        // Numbers with no cached contact name get the restrict_unknown_number
                        // string, so each row has a name to display and to send as add_name.
                        if(StringUtil.isEmpty(cachedName)) {
                            cachedName = mContext.getString(R.string.restrict_unknown_number);
                        }

                        param.setName(cachedName);
                        contactsList.add(param);
                    }
                    // Same end-of-data rule as getContacts: fewer than PAGE_INDEX rows stops
                    // further paging.
                    if(PAGE_INDEX > cursor.getCount()) {
                        isFullLoading = true;
                        removeScrollListener();
                    }
                } else {
                    isFullLoading = true;
                    removeScrollListener();
                }
                // Unlike getContacts, an empty page here still refreshes the adapter and shows the
                // list.
                currentIndex++;
                cursor.close();
                mContactsAdapter.setData(contactsList);
                txt_empty.setVisibility(View.GONE);
                list_contacts.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Any failure in the query or while reading rows is only logged. Rows added before it
            // stay in the list, and currentIndex may not advance.
            ex.printStackTrace();
        }
    }

    /**
     * 리스트 체크값에 대한 상태 표시
     */
    private void checkStatusChanger() {
        // Counts selected rows across the whole loaded list, not just the visible ones.
        int selectedCnt = 0;

        //전체 선택이되어 있는지 확인
        for(int i = 0; i < contactsList.size(); i++) {
            if(contactsList.get(i).isSelected()) {
                selectedCnt++;
            }
        }

        // An empty list counts as fully selected, since 0 equals a size of 0. With 3 of 5 rows
        // selected, the button is cleared and the label shows "3건".
        if(selectedCnt == (contactsList.size())) {
            btn_all_check.setSelected(true);
        } else {
            btn_all_check.setSelected(false);
        }
        txt_select_cnt.setText(selectedCnt + "건");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5005: {
                // 5005 is the request code used in requestPhoneNumberPermmission. An empty
                // grantResults array (an interrupted request) does nothing, leaving the screen
                // open with no list.
                if (grantResults.length > 0) {
                    ArrayList<Integer> findPermissionList = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                            findPermissionList.add(i);
                        }
                    }
                    // Loads only when no permission was denied. A single denial among the two
                    // opens the same quit-or-retry dialog as the consent popup's decline button.
                    if (findPermissionList.size() == 0) {
                        getNumberList();
                    } else {
                        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                                .setMessage("서비스 이용설정에 모두 동의하셔야 사용가능합니다. 설정을 완료하지 않고 종료하시겟습니까?")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retrying rechecks both permissions and shows the consent
                                        // dialog again if either is still missing.
                                        requestPhoneNumberPermmission();
                                    }
                                })
                                .show();
                    }
                }
            }
            break;
        }
    }

    /**
     * 연락처 및 통화기록 읽기 권한 요청
     */
    public void requestPhoneNumberPermmission() {
        int permissionCheck = ContextCompat.checkSelfPermission((ContactsActivity)mContext, Manifest.permission.READ_CONTACTS);
        // -1 is PackageManager.PERMISSION_DENIED. Both READ_CONTACTS and READ_CALL_LOG must be
        // granted, even though each mode reads only one source.
        int permissionCheck2 = ContextCompat.checkSelfPermission((ContactsActivity)mContext, Manifest.permission.READ_CALL_LOG);
        // 이미 동의가 되어 있는 경우.
        if ((-1 != permissionCheck) && (-1 != permissionCheck2)) {
            getNumberList();
        } else  {        //동의가 안됐을 경우

            // 팝업 메세지 만들기
            StringBuffer popupMessage = new StringBuffer();
            popupMessage.append("제한번호에 추가하기 위해 ");
            popupMessage.append("-주소록 전화번호\n");
            popupMessage.append("-최근 전화번호 목록\n");
            popupMessage.append("을 불러옵니다\n 미승인 시 현재 화면은 종료 됩니다. 승인 하시겠습니까?");

            // 알림창 생성
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light);
            builder.setMessage(popupMessage);
            // Not cancelable, so the user must choose agree or decline; back and outside taps do
            // not dismiss it.
            builder.setCancelable(false);

            // 알림창 동의 버튼
            builder.setPositiveButton("동의함", new DialogInterface.OnClickListener() {
                // The system's result for both permissions arrives in onRequestPermissionsResult
                // under request code 5005.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 권한 요청
                    ActivityCompat.requestPermissions((ContactsActivity)mContext,
                            new String[]{Manifest.permission.READ_CONTACTS,
                                    Manifest.permission.READ_CALL_LOG},
                            5005);

                }
            });

            //알림창 비동의 버튼
            builder.setNegativeButton("동의안함", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm closes the screen; cancel restarts the permission check from the
                    // top.
                    new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                            .setMessage("서비스 이용설정에 모두 동의하셔야 사용가능합니다. 설정을 완료하지 않고 종료하시겟습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPhoneNumberPermmission();
                                }
                            })
                            .show();
                }
            });
            builder.show();
        }
    }
}
