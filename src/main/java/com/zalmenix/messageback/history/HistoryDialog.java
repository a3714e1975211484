/*
 * Displays a history list in a dialog that reuses the activity_history layout and fills it with
 * ten generated entries instead of server data. The constructor makes the window transparent and
 * undimmed, anchors it to the top-left at the given x and y, with y measured below the status bar,
 * and makes tapping outside or on the header close it. setDummyData runs last, after the
 * RecyclerView and its layout manager exist, and gives the list its own HistoryAdapter.
 */
package com.zalmenix.messageback.history;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmenix.messageback.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class HistoryDialog extends Dialog {
    private Context mContext;

    // layout objects
    private TextView txt_empty; // 데이터가 없을 경우
    private RecyclerView list_history; // 메세지 데이터 listview

    private int sendWhat;
    private Handler mHandler;

    private ArrayList<HistoryParam> historyData;

    public HistoryDialog(Context context, ArrayList<HistoryParam> data, Handler handler, int what, int axisX, int axisY) {
        super(context);
        mContext = context;

        // Window features must be requested before setContentView, so this precedes the layout
        // setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Dim
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        //왼쪽상단 고정..
        WindowManager.LayoutParams Params = getWindow().getAttributes();
        Params.gravity = Gravity.TOP | Gravity.LEFT;
        Params.width = WindowManager.LayoutParams.MATCH_PARENT;
        Params.height = WindowManager.LayoutParams.MATCH_PARENT;

        Params.x = axisX;
        // Adding the status bar height makes axisY count from below it: axisY 100 with a 60-pixel
        // status bar places the window at y 160.
        Params.y = getStatusBarHeight() + axisY;

        getWindow().setAttributes(Params);
        setCanceledOnTouchOutside(true);

        // Uses the same layout as HistoryActivity, so the same view ids are looked up below.
        setContentView(R.layout.activity_history);

        sendWhat = what;
        mHandler = handler;

        txt_empty = findViewById(R.id.txt_empty);
        list_history = findViewById(R.id.list_history);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        list_history.setLayoutManager(layoutManager);

        ((RelativeLayout) findViewById(R.id.relative_recently_history)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Must run after the layout manager is set, because it attaches the adapter and changes
        // list visibility.
        setDummyData();
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds ten HistoryParam entries with ids 0 to 9, random result, number and type values, and
     * today's date, then shows the list and hides the empty text.
     */
    private void setDummyData() {
        historyData = new ArrayList<HistoryParam>();
        for (int i = 0; i < 10; i++) {
            HistoryParam param = new HistoryParam();

            param.setSend_id(i);
            param.setSend_result(new Random().nextInt() % 2);

            Random num = new Random();
            param.setSend_num("010-" + Math.abs(num.nextInt() + 1000) % 1000 + "-" + Math.abs(num.nextInt() + 1000) % 1000);
            param.setSend_type(Math.abs(num.nextInt()) % 4);

            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            param.setSend_date(date.format(new Date(System.currentTimeMillis())));

            historyData.add(param);
        }

        HistoryAdapter adapter = new HistoryAdapter(mContext, historyData, null);
        list_history.setAdapter(adapter);

        txt_empty.setVisibility(View.GONE);
        list_history.setVisibility(View.VISIBLE);
    }
}
