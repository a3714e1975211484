/*
 * Shows one notice. The NID comes from the fragment arguments or from pushDataLoader, and
 * requestNoticeDetail sends it with the stored MID. onSuccess routes a RESULT_OK NoticeDetail
 * reply to responseNoticeDetail, which fills the title, a dotted date and a WebView with styled
 * HTML. An empty body, bad JSON, a non-OK ResultCode or any other exception ends in onFail, which
 * shows an error dialog. The host must be MainActivity, because the notice's push entry is cleared
 * through it, and it must implement OnFragmentInteractionListener or attaching throws. The request
 * fires from initView, so each newly created view reloads the current notice.
 */
package com.zalmenix.messageback.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import com.zalmenix.messageback.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailFragment extends Fragment implements NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {
    private static final String TAG = NoticeDetailFragment.class.getSimpleName();
    private TextView txt_title;
    private TextView txt_date;
    private LinearLayout linear_content;
    private WebView web_browser;

    private Context mContext;
    private OnFragmentInteractionListener mListener;
    /**
     * Notice id sent with each request. It stays 0 when the fragment is created without arguments,
     * and pushDataLoader replaces it.
     */
    private int currentNID = 0;
    private int baseWidth = 0;

    /**
     * Neither argument is read; the NID has to be supplied through setArguments under the key
     * "NID".
     */
    public static NoticeDetailFragment newInstance(String param1, String param2) {
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        return fragment;
    }

    public NoticeDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            // The push entry for this notice is cleared as soon as it is opened, and the cast
            // requires MainActivity as host.
            currentNID = getArguments().getInt("NID");
            ((MainActivity) mContext).clearNoticePushItem(currentNID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        initView(v);
        return v;
    }

    /**
     * Forwards to the host listener and does nothing once onDetach has cleared it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the callback fails at once rather than later at a call site.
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
        mListener = null;
    }

    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        QLog.i(TAG, "onFail(" + ActionType + ")", "errorCode : " + errorCode + ", errorMessage : " + errorMessage);
        // Also reached from onSuccess for protocol errors, so every failure path ends in this one
        // dialog showing the server or local message.
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light)
                .setMessage(errorMessage)
                .setTitle(R.string.popup_error_title)
                .setPositiveButton(R.string.popup_confirm, null)
                .show();
    }

    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", data.getString("response", "DataEmpty~!!!!!"));

        try {
            // An absent or empty response is reported with code -4 instead of being parsed.
            if (StringUtil.isEmpty(data.getString("response", ""))) {
                onFail(ActionType, command, -4, "\uc11c\ubc84\ub85c\ubd80\ud130 \ubc1b\uc740 \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
            } else {

                JSONObject objBody = new JSONObject(data.getString("response", ""));

                // Only the NoticeDetail action is dispatched, so an OK reply for any other action
                // type is ignored. A non-OK code has its ResultCode re-read as a string and
                // forwarded to onFail together with ResultMessage.
                if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                    switch (ParserComm.getAction(ActionType)) {
                        case ParserComm.CODE_N_DETAIL:
                            responseNoticeDetail(objBody);
                            break;
                    }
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

        // Fonts are applied to the inflated tree once here; views added later need another pass,
        // as addTextContent does.
        StringUtil.overrideFonts(mContext, v, null );

        txt_title = v.findViewById(R.id.txt_title);
        txt_date = v.findViewById(R.id.txt_date);

        linear_content = v.findViewById(R.id.linear_content);
        web_browser = v.findViewById(R.id.web_browser);
        web_browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_browser.getSettings().setJavaScriptEnabled(true);
        web_browser.getSettings().setLoadWithOverviewMode(true);
        web_browser.getSettings().setPluginState(WebSettings.PluginState.ON);
        web_browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //웹뷰 캐시 안먹도록 처리
        web_browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // This client only logs and then defers to the default behaviour, so link and scale
        // handling stay the WebView's own.
        web_browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                QLog.d(TAG, "web_browser", "web_browser");
                return super.shouldOverrideUrlLoading(view, url);                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    QLog.d(TAG, "web_browser", "onPageFinished");
                    super.onPageFinished(view, url);
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    QLog.d(TAG, "web_browser", "onScaleChanged-oldScale:" + oldScale + ", newScale : " + newScale);
                    super.onScaleChanged(view, oldScale, newScale);
                }
        });
        web_browser.setWebChromeClient(new WebChromeClient() {

        });
        // Runs last so that the reply can write into the views looked up above.
        requestNoticeDetail();
    }

    /**
     * Appends the n_content text as a TextView below the existing content, and throws
     * JSONException when that key is missing.
     */
    private void addTextContent(JSONObject obj) throws Exception {
        final TextView txt_content = new TextView(mContext);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom gap is 10dp converted to pixels: at density 2.0 that is (int)(10 * 2.0) = 20
        // px.
        param.setMargins(0, 0, 0, (int) (10 * metrics.density));
        txt_content.setLayoutParams(param);
        txt_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        txt_content.setText(obj.getString("n_content"));
        linear_content.addView(txt_content);
        // The whole container is re-fonted because the new TextView was created after initView's
        // pass.
        StringUtil.overrideFonts(mContext, linear_content, null);
    }

    /**
     * Adds an image row only for a non-empty URL. The view is attached before loading starts, so
     * it has a measured width when the bitmap arrives.
     */
    private void addImageContent(String imgurl) {
        if(!StringUtil.isEmpty(imgurl)) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            final ImageView img_content = new ImageView(mContext);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER_HORIZONTAL;
            param.setMargins(0, 0, 0, (int) (10 * metrics.density));
            img_content.setLayoutParams(param);

            linear_content.addView(img_content);


            ImageLoader.getInstance().displayImage(imgurl, img_content, Constract.DETAIL_OPTION2, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load removes the row from layout instead of leaving an empty gap.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    if (loadedImage != null) {
                        view.setVisibility(View.VISIBLE);
                        int iwidth = loadedImage.getWidth();
                        int iheight = loadedImage.getHeight();
                        // Height follows the image's aspect ratio at the view's current width. An
                        // 800x400 bitmap gives a ratio of 2.0, so a view 1080 px wide gets a
                        // height of 540.
                        float aspectRatio = iwidth / (float) iheight;
                        int width = view.getMeasuredWidth();
                        int height = (int) (width / aspectRatio);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        params.height = height;
                        view.setLayoutParams(params);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Switches the shown fragment to another notice. The work is posted to the UI thread because
     * it touches the host and starts a request whose reply updates views.
     */
    public void pushDataLoader(final int NID) {

        ((MainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QLog.d(TAG, "pushDataLoader(" + NID + ")");
                // mContext is restored from getActivity() when it has not been set yet.
                if (mContext == null) {
                    mContext = getActivity();
                }
                currentNID = NID;
                ((MainActivity) mContext).clearNoticePushItem(currentNID);
                requestNoticeDetail();
            }
        });
    }

    /**
     * The anonymous command's doAction builds the request and stores the raw reply under
     * "response", the key onSuccess reads. Results come back through this fragment's onSuccess and
     * onFail.
     */
    public void requestNoticeDetail() {
        QLog.d(TAG, "requestVoucherDefer()");
        new NetworkCommand(mContext, "NoticeDetail") {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                Parser parser = new Parser(mContext);
                JSONObject obj = new JSONObject();
                obj.put("actionType", ActionType);
                obj.put("MID", PrefsUtil.getMID(mContext));
                // Read when doAction runs rather than when the command is built, so it carries
                // whatever onCreate or pushDataLoader last set.
                obj.put("NID", currentNID);
                String response = parser.RequestCommon(obj);
                data.putString("response", response);
            }
        }.setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();

    }

    private void responseNoticeDetail(JSONObject obj) throws Exception {
        QLog.d(TAG, "responseReviewDetail()");

        txt_title.setText(obj.getString("n_title"));
        String originDate = obj.getString("n_regdate");
        // Keeps the part before the first space and swaps dashes for dots, so a value shaped like
        // YYYY-MM-DD hh:mm:ss shows as YYYY.MM.DD.
        txt_date.setText(originDate.split(" ")[0].replaceAll("-", "."));
        // n_tag holds the HTML body; it is wrapped by StringUtil.putCss and then loaded with the
        // UTF-8 charset given in the MIME type.
        String cssContent = StringUtil.putCss(obj.getString("n_tag"));
        web_browser.loadData(cssContent, "text/html; charset=UTF-8", null);


    }

    /**
     * The host must implement this callback; onButtonPressed is its only caller in this class.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
