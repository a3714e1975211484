/*
 * Binds one HistoryParam to a history row and reports taps on it. setData fills the number, date,
 * name, type icon and result line, and keeps the row position and the Handler that onClick later
 * posts to.
 */
package com.zalmenix.messageback.history;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.utils.StringUtil;

public class HistoryItem extends RecyclerView.ViewHolder implements View.OnClickListener{

    private Handler mHandler;

    private LinearLayout linear_history;
    private TextView txt_phone;
    private ImageView img_type;
    private TextView txt_name;
    private TextView txt_result;
    private TextView txt_date;

    /**
     * Position given in setData and sent as arg1 of the click Message.
     */
    private int mPosition;

    public HistoryItem(View itemView) {
        super(itemView);
        linear_history = itemView.findViewById(R.id.linear_history);
        // The click listener is on linear_history, which onClick checks by id.
        linear_history.setOnClickListener(this);
        txt_phone = itemView.findViewById(R.id.txt_phone);
        img_type = itemView.findViewById(R.id.img_type);
        txt_name = itemView.findViewById(R.id.txt_name);
        txt_result = itemView.findViewById(R.id.txt_result);
        txt_date = itemView.findViewById(R.id.txt_date);

    }

    public void setData(Context context, int pos, HistoryParam param, Handler handler){
        mHandler = handler;
        mPosition = pos;
        txt_phone.setText(StringUtil.getBarNumberFormat(param.getSend_num()));
        txt_date.setText(param.getSend_date());
        // An empty sender name shows the history_item_not_contact string instead.
        txt_name.setText(StringUtil.isEmpty(param.getSend_name()) ? context.getString(R.string.history_item_not_contact) : param.getSend_name());

        String[] type = context.getResources().getStringArray(R.array.array_type);
        // send_type indexes both this four-entry drawable table and the array_type strings, so it
        // must be 0 to 3; a larger value throws ArrayIndexOutOfBoundsException here.
        int[] typeSrc = {R.drawable.main_bottom_incomming_label
                        ,R.drawable.main_bottom_outgoing_label
                        ,R.drawable.main_bottom_missed_label
                        ,R.drawable.main_bottom_rest_label};
        img_type.setImageResource(typeSrc[param.getSend_type()]);
        // send_result 0 counts as failure, shown in red below; any other value counts as success,
        // shown in blue.
        txt_result.setText(String.format("%s/메시지 발송 %s", type[param.getSend_type()], (param.getSend_result() == 0) ? "실패" : "성공"));
        if(param.getSend_result() == 0){
            txt_result.setTextColor(Color.argb(255, 229, 0, 18));
        }else{
            txt_result.setTextColor(Color.argb(255, 0, 132, 227));
        }
    }

    @Override
    public void onClick(View v) {
        // Without a Handler a tap does nothing; with one, the receiver gets only the position and
        // must look up the row itself.
        if(mHandler != null){
            if(R.id.linear_history == v.getId()){
                Message msg = new Message();
                msg.arg1 = mPosition;
                mHandler.sendMessage(msg);
            }
        }
    }
}
