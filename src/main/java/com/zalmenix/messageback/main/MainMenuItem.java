/*
 * Holds the views of one menu row and fills them from a MainMenuParam; on a row click it posts a
 * HANDLE_SLIDE_MENU message carrying the row's position to the handler given at bind time.
 */
package com.zalmenix.messageback.main;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.define.Constract;

public class MainMenuItem extends RecyclerView.ViewHolder implements  View.OnClickListener{
    LinearLayout linear_menu;
    TextView txt_title;
    TextView txt_alarm;
    ImageView img_menu_icon;
    ImageView img_menu_arrow;

    Handler mHandler;
    /**
     * Stays -1 until the first setData and is updated on every bind, so a click reports the
     * position from the latest bind.
     */
    int position = -1;

    public MainMenuItem(View itemView) {
        super(itemView);

        linear_menu = itemView.findViewById(R.id.linear_menu);

        txt_title = itemView.findViewById(R.id.txt_title);
        txt_alarm = itemView.findViewById(R.id.txt_alarm);

        img_menu_icon = itemView.findViewById(R.id.img_menu_icon);
        img_menu_arrow = itemView.findViewById(R.id.img_menu_arrow);

    }

    public void setData(MainMenuParam param, int pos, Handler handler) {
        position = pos;

        // Without a handler the row gets no new click listener, though a listener and handler set
        // by an earlier bind stay in place.
        if (null != handler){
            mHandler = handler;

            linear_menu.setOnClickListener(this);
        }

        txt_title.setText(param.getTitle());
        // Counts of 10 or more show as "9+", so 12 gives "9+" and 3 gives "3"; zero or less hides
        // the badge.
        if (0 < param.getNew_alarm()) {
            txt_alarm.setVisibility(View.VISIBLE);
            txt_alarm.setText((10 <= param.getNew_alarm() ? "9+" : ""+ param.getNew_alarm()));
        } else {
            txt_alarm.setVisibility(View.GONE);
        }

        img_menu_icon.setImageResource(param.getIcon());
        // State 1 marks the row with a red title and a selected arrow; any other state gives a
        // near-black title and an unselected arrow.
        txt_title.setTextColor((1 == param.getState() ?  Color.argb(255, 239, 28, 23) : Color.argb(255, 19, 19, 19)));

        img_menu_arrow.setSelected(1 == param.getState());
    }

    @Override
    public void onClick(View v) {
        if(R.id.linear_menu == v.getId()) {
            if (null != mHandler) {
                final Message msg = new Message();
                msg.what = Constract.HANDLE_SLIDE_MENU;
                msg.arg1 = position;

                mHandler.sendMessage(msg);
            }
        }
    }
}
