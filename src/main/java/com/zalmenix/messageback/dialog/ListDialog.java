/*
 * Shows a string array as a popup list and reports the tapped index to a caller's Handler. One
 * constructor anchors the list at screen coordinates below the status bar with a narrowed width.
 * The other places it by a caller-given gravity and caps its height for long lists. Both fill the
 * list through the inner SpinAdapter and register the dialog as the item-click listener. A tap
 * posts a Message whose what is the caller's code and whose arg1 is the position, then closes the
 * dialog.
 */
package com.zalmenix.messageback.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmenix.messageback.R;

public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Context mContext;

    private String[] spinList;

    private Handler mHandler = null;

    private ListView lst_spin = null;

    private int sendWhat;

    private int mMaxHeight = 0;

    private float leftMargin = 0;

    public ListDialog(Context context, String[] list, Handler handler, int sendMsg, int listWidth, int x, int y) {

        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.x = x;
        // Adds the status bar height in pixels, so with a 63-pixel bar a y of 200 places the
        // window at 263.
        layoutParams.y = y + getStatusBarHeight();

        this.getWindow().setAttributes(layoutParams);

        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_list);

        sendWhat = sendMsg;

        spinList = list;
        mHandler = handler;

        lst_spin = findViewById(R.id.lst_spin);

        SpinAdapter adapter = new SpinAdapter();
        lst_spin.setAdapter(adapter);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lst_spin.getLayoutParams();
        // The list is listWidth minus 30 dp converted to pixels; at density 3, a listWidth of 900
        // gives 810. The params object is changed in place, without setLayoutParams, before the
        // first layout pass.
        param.width = listWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels - y;

        lst_spin.setOnItemClickListener(this);
    }

    /**
     * Lets gravity decide placement instead of coordinates, and keeps maxHeight for the cap
     * applied below.
     */
    public ListDialog(Context context, String[] list, Handler handler, int sendMsg, int gravity, int maxHeight) {

        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = gravity;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        this.getWindow().setAttributes(layoutParams);

        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_list);

        sendWhat = sendMsg;

        spinList = list;
        mHandler = handler;
        mMaxHeight = maxHeight;

        lst_spin = findViewById(R.id.lst_spin);

        SpinAdapter adapter = new SpinAdapter();
        lst_spin.setAdapter(adapter);

        lst_spin.setOnItemClickListener(this);

        // long lists are capped at the given maximum height
        if (spinList.length >= 6) {
            // With 6 or more items the list is fixed at mMaxHeight pixels and scrolls. For
            // example, 8 items with maxHeight 600 give a 600-pixel list, while 5 items keep the
            // layout's own height. A null list throws NullPointerException on length here.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lst_spin.getLayoutParams();
            param.height = mMaxHeight;
            lst_spin.setLayoutParams(param);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        // Without a handler a tap does nothing and the dialog stays open, since dismiss() runs
        // only after the message is sent.
        if (mHandler != null) {

            Message msg = new Message();
            msg.what = sendWhat;

            // arg1 carries the zero-based index into the array given to the constructor.
            msg.arg1 = position;
            mHandler.sendMessage(msg);

            ListDialog.this.dismiss();

        }
    }


    /**
     * Sums each row's measured height plus one divider height per row and sets that as the list
     * height; 3 rows of 120 px with 2-px dividers give 366.
     */
    private void resizeListView(ListView lv) {
        int totalHeight = 0;

        for (int i = 0; i < lv.getCount(); i++) {
            View listItem = lv.getAdapter().getView(i, null, lv);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();
        }

        totalHeight = totalHeight + (lv.getDividerHeight() * lv.getCount());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lv.getLayoutParams();
        params.height = totalHeight;
        lv.setLayoutParams(params);
    }

    /**
     * Same sum as resizeListView, returned instead of applied to the list.
     */
    private int getListViewHeight(ListView lv) {
        int totalHeight = 0;

        for (int i = 0; i < lv.getCount(); i++) {
            View listItem = lv.getAdapter().getView(i, null, lv);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();
        }

        totalHeight = totalHeight + (lv.getDividerHeight() * lv.getCount());

        return totalHeight;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension named status_bar_height by name; when it is missing the
        // id is 0 and the method returns 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private class SpinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return spinList.length;
        }

        @Override
        public String getItem(int position) {
            return spinList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;

            // Rows are built once as 40 dp tall, centered TextViews with 14 dp text. A recycled
            // row keeps that styling and only gets new text below, and the cast assumes any
            // convertView came from this adapter.
            if (convertView == null) {
                itemView = new TextView(mContext);

                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, mContext.getResources().getDisplayMetrics());

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                itemView.setLayoutParams(params);
                ((TextView) itemView).setTextColor(Color.argb(255, 111, 107, 124));
                ((TextView) itemView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                ((TextView) itemView).setGravity(Gravity.CENTER);

            } else {

                itemView = (TextView) convertView;

            }

            ((TextView) itemView).setText(spinList[position]);

            return itemView;
        }
    }

}
