/*
 * Shows one pager page with a message's picture and text, and reports taps to a Handler. Each
 * constructor inflates the same layout through initView. setData then fills the views and, when it
 * is given a Handler, makes a tap on the main container post the page position.
 */
package com.zalmenix.messageback.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MainPagerItem extends LinearLayout {
    private Context mContext;

    private LinearLayout linear_main;

    private ImageView img_msg_pic;

    private TextView txt_contents;

    /**
     * setData replaces both on each call, and the click listener reads them only when tapped, so a
     * reused view reports the position from its latest setData.
     */
    private Handler mHandler;
    private int mPosition = 0;

    public MainPagerItem(Context context) {
        super(context);
        initView(context);
    }

    public MainPagerItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainPagerItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;

        // Passing this with attachToRoot true adds the layout under this view, and fonts are
        // replaced across that whole tree before the views are looked up.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pager, this, true);
        StringUtil.overrideFonts(mContext, view, Constract.Default_Typeface);

        linear_main = view.findViewById(R.id.linear_main);
        img_msg_pic = view.findViewById(R.id.img_msg_pic);
        txt_contents = view.findViewById(R.id.txt_contents);
    }

    public void setData(int pos, MainMsgParam param, Handler handler) {

        // A non-empty picture path is loaded by ImageLoader with the shared main options; an empty
        // one shows the bundled loading drawable.
        if (!StringUtil.isEmpty(param.getMs_pic())) {
            ImageLoader.getInstance().displayImage(param.getMs_pic(), img_msg_pic, Constract.MAIN_OPTION);
        } else {
            img_msg_pic.setImageResource(R.drawable.base_loading_main);
        }
        txt_contents.setText(param.getMs_contents());

        mHandler = handler;
        mPosition = pos;

        // With a null Handler no listener is attached; otherwise a tap posts what
        // HANDLE_MAIN_PAGER_CLICK with arg1 set to the position, e.g. arg1 3 after setData(3,
        // ...).
        if (mHandler != null) {
            linear_main.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = Constract.HANDLE_MAIN_PAGER_CLICK;
                    msg.arg1 = mPosition;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

}
