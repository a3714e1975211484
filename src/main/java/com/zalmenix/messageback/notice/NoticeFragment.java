/*
 * Lists notices page by page. initView wires a SwipeRefreshLayout and a RecyclerView backed by a
 * NoticeAdapter that shares mNoticeList, then sends the first NoticeList request. Each request
 * asks for server index currentCount * PAGE_ITEM, and replies are appended to the shared list.
 * Scrolling to the last row fetches the next page while isLoading is clear and TotalCount exceeds
 * what is loaded. Pull-to-refresh clears the image caches, the list and both counters before
 * starting over, and a row touch reaches mHandler, whose showDetailPage passes that notice's NID
 * to MainActivity.
 */
package com.zalmenix.messageback.notice;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmenix.messageback.MainActivity;
import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends Fragment implements View.OnClickListener, NetworkCommand.OnSuccessListener, SwipeRefreshLayout.OnRefreshListener, NetworkCommand.OnFailListener {
    public static String TAG = NoticeFragment.class.getSimpleName();
    private RecyclerView list_notice;
    private SwipeRefreshLayout swipe_layout;
    private TextView txt_empty;

    private Context mContext;
    private LinearLayoutManager mLayoutManager;

    private OnFragmentInteractionListener mListener;
    private NoticeAdapter mRecyclerViewAdapter;
    private ArrayList<NoticeParam> mNoticeList;

    private boolean isLoading = false;
    /**
     * Page size; the request offset is the number of pages already received times this value.
     */
    private final int PAGE_ITEM = 10;
    /**
     * Pages received so far. It is incremented inside doAction after a reply and reset only by
     * onRefresh.
     */
    private int currentCount = 0;
    /**
     * Server-reported total, compared with the loaded count to decide whether scrolling may fetch
     * more.
     */
    private int totalCount = 0;

    public NoticeFragment() {
    }

    public static NoticeFragment newInstance(String param1, String param2) {
        NoticeFragment fragment = new NoticeFragment();
        QLog.e(TAG, "newInstance");

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.e(TAG, "onCreate()");
        mContext = getActivity();
        // Created once here and shared by reference with the adapter, so later appends only need a
        // notify.
        mNoticeList = new ArrayList<NoticeParam>();

        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QLog.e(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        QLog.e(TAG, "onAttach()");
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
        QLog.e(TAG, "onDetach()");
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        // Only logs the position when v is a row of the list; opening a notice goes through
        // mHandler instead.
        int listPosition = list_notice.getChildLayoutPosition(v);
        if (listPosition >= 0) {
            QLog.e(TAG, "onClick()" + listPosition);
        }
    }

    @Override
    public void onRefresh() {
        QLog.d(TAG, "onRefresh()");
        // Both image caches are wiped so that refreshed rows load their pictures again.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        if (mNoticeList.size() > 0) {
            mNoticeList.clear();
        }
        // Zeroing currentCount makes the next request start again at index 0.
        totalCount = 0;
        currentCount = 0;
        requestNoticeList();
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        QLog.i(TAG, "onFail(" + ActionType + ")", "errorCode : " + errorCode + ", errorMessage : " + errorMessage);
        // Clearing the loading flag and the spinner lets a later scroll or pull retry.
        isLoading = false;
        swipe_layout.setRefreshing(false);
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setMessage(errorMessage)
                .setTitle(R.string.popup_error_title)
                .setPositiveButton(R.string.popup_confirm, null)
                .show();
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", data.getString("response", "DataEmpty~!!!!!"));
        // Cleared before any branch, so error replies also release the scroll gate.
        isLoading = false;

        try {
            if (StringUtil.isEmpty(data.getString("response", ""))) {
                onFail(ActionType, command, -4, "\uc11c\ubc84\ub85c\ubd80\ud130 \ubc1b\uc740 \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
            } else {

                JSONObject objBody = new JSONObject(data.getString("response", ""));

                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_NOTICE:
                            responseNoticeList(objBody);
                            break;
                    }
                } else if (ParserComm.RESULT_NO_LIST == objBody.getInt("ResultCode")) {
                    swipe_layout.setRefreshing(false);
                    txt_empty.setVisibility(View.VISIBLE);
                    list_notice.setVisibility(View.INVISIBLE);
                } else {
                    onFail(ActionType, command, Integer.parseInt(objBody.getString("ResultCode")), objBody.getString("ResultMessage"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFail(ActionType, command, -1, "\uc11c\ubc84\ub85c\ubd80\ud130 \ucda9\ub3cc\ub41c \uac12\uc774 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
        } catch (Exception e) {
            e.printStackTrace();
            onFail(ActionType, command, ParserComm.ERROR_NETWORK, "NetWork Error!!\n\ub124\ud2b8\uc6cc\ud06c\uc5d0 \uc5f0\uacb0\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc744 \ud655\uc778\ud574 \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
        }
    }

    private void initView(View v) {

        StringUtil.overrideFonts(mContext, v, null );

        txt_empty = v.findViewById(R.id.txt_empty);

        swipe_layout = v.findViewById(R.id.swipe_layout);
        swipe_layout.setOnRefreshListener(this);
        swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        list_notice = v.findViewById(R.id.list_notice);
        list_notice.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        list_notice.setLayoutManager(mLayoutManager);
        // The adapter gets the same list object plus mHandler, which is how row touches come back
        // to showDetailPage.
        mRecyclerViewAdapter = new NoticeAdapter(getActivity(), mNoticeList, mHandler);
        list_notice.setAdapter(mRecyclerViewAdapter);
        list_notice.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                QLog.d(TAG, "onScrolled totalItemCount : " + totalItemCount + " lastVisibleItem : " + lastVisibleItem);

                // A next page is fetched only when the final row is visible. With totalCount 25
                // and 10 rows loaded, seeing position 9 sends IndexCount 10, since 25 > 10 and
                // currentCount is 1.
                if (!isLoading && (totalItemCount - 1) == lastVisibleItem && totalCount > mNoticeList.size()) {
                    requestNoticeList();
                }
            }
        });

        ((MainActivity) mContext).clearNoticePushAll();
        // Runs after the host has cleared all notice push entries, and loads page one.
        requestNoticeList();
    }

    private void requestNoticeList() {
        QLog.d(TAG, "requestSmartReview()");
        // Scrolling starts no other page until this one has answered.
        isLoading = true;
        new NetworkCommand(mContext, "NoticeList") {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                Parser parser = new Parser(mContext);
                JSONObject obj = new JSONObject();
                obj.put("actionType", ActionType);
                obj.put("MID", PrefsUtil.getMID(mContext));
                // This is an offset, not a page number: the third request sends 2 * 10 = 20.
                obj.put("IndexCount", currentCount * PAGE_ITEM);
                String response = parser.RequestCommon(obj);
                data.putString("response", response);
                // Skipped when RequestCommon throws, so a retry asks for the same offset.
                currentCount++;
            }
        }.setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();

    }

    private void responseNoticeList(JSONObject obj) throws Exception {
        QLog.d(TAG, "responseSmartReview()");
        txt_empty.setVisibility(View.INVISIBLE);
        list_notice.setVisibility(View.VISIBLE);
        // TotalCount is refreshed with every page, so the scroll check follows the server's latest
        // figure.
        totalCount = obj.getInt("TotalCount");
        JSONArray array = obj.getJSONArray("NoticeList");
        // An empty page adds nothing and skips the notify, but the spinner is still stopped below.
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject data = array.getJSONObject(i);
                NoticeParam param = new NoticeParam(data);
                mNoticeList.add(param);
            }
            mRecyclerViewAdapter.setData(mNoticeList);
        }
        swipe_layout.setRefreshing(false);
    }


    /**
     * Hosts must implement this; onAttach rejects any that do not.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // an item of the list was touched; arg1 holds its position
                case Constract.HANDLE_LIST_ITEM:
                    showDetailPage(msg.arg1);
                    break;
            }
        }
    };

    private void showDetailPage(int position) {
        Bundle bundle = new Bundle();
        // position indexes mNoticeList directly. The NID goes under "NID", the key
        // NoticeDetailFragment.onCreate reads.
        bundle.putInt("NID", mNoticeList.get(position).getNID());
        ((MainActivity) getActivity()).setMenuSelected(MainActivity.Frag.MSG_NOTICE_DETAIL.getNumber());
        ((MainActivity) getActivity()).setFragment(MainActivity.Frag.MSG_NOTICE_DETAIL.getNumber(), bundle);
    }
}
