/*
 * Holds the views of one notice row and fills them from a NoticeParam in setData. When a Handler
 * is supplied, a tap on the row's content area posts HANDLE_LIST_ITEM with the row's position so
 * the Handler's owner can react to the selection.
 */
package com.zalmenix.messageback.notice;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoticeItem extends RecyclerView.ViewHolder implements View.OnClickListener{

  LinearLayout linear_content;

  ImageView img_thumb;
  ImageView img_thumb_frame;

  TextView txt_title;
  TextView txt_content;
  TextView txt_date;

  Handler mHandler;
  /**
   * Stays -1 until setData runs; it is sent as arg1 of the click message.
   */
  int position = -1;

  public NoticeItem(View itemView) {
    super(itemView);

    linear_content = itemView.findViewById(R.id.linear_content);

    img_thumb = itemView.findViewById(R.id.img_thumb);
    img_thumb_frame = itemView.findViewById(R.id.img_thumb_frame);

    txt_title = itemView.findViewById(R.id.txt_title);
    txt_content = itemView.findViewById(R.id.txt_content);
    txt_date = itemView.findViewById(R.id.txt_date);
  }

  public void setData(NoticeParam param, Handler mHandler, int position)
  {
    this.position = position;
    this.mHandler = mHandler;

    if(mHandler != null) linear_content.setOnClickListener(this);

    // Without a thumbnail URL the base_loading drawable is set explicitly, so a recycled holder
    // does not keep the previous row's image.
    if(!StringUtil.isEmpty(param.getThumbUrl()))
    {
      ImageLoader.getInstance().displayImage(param.getThumbUrl(), img_thumb, Constract.GLOBAL_OPTION);
    }
    else
      img_thumb.setImageResource(R.drawable.base_loading);

    txt_title.setText(param.getTitle());
    txt_content.setText(param.getContent());
    // Keeps only the text before the first space and swaps hyphens for dots, so a value shaped
    // like "Y-M-D h:m" shows as "Y.M.D".
    txt_date.setText(param.getDate().split(" ")[0].replaceAll("-","."));
  }

  @Override
  public void onClick(View v) {
    // The listener stays attached after a later setData call with a null Handler, so this guard is
    // what stops the message from being sent.
    if (mHandler == null) return;

    switch(v.getId())
    {
      case R.id.linear_content : {
        Message msg = new Message();
        msg.what = Constract.HANDLE_LIST_ITEM;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
      } break;
    }
  }
}
