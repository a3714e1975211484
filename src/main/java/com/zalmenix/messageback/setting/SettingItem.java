/*
 * Compound row view that inflates item_setting into itself, shows a title and description picked
 * by index, and holds an on/off toggle. It stays inert until setHandler supplies its index and a
 * Handler. After that, a tap on the row body or the toggle posts a Message whose what is the index
 * and whose arg1 is the id of the clicked view; for the toggle, obj also carries its checked
 * state.
 */
package com.zalmenix.messageback.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.utils.StringUtil;

public class SettingItem extends LinearLayout implements View.OnClickListener {

  private LinearLayout linear_setting;
  private TextView txt_status;
  private TextView txt_manual;
  private ToggleButton toggle_switch;

  private int position = 0;
  private Context mContext;
  private Handler mHandler;

  public SettingItem(Context context) {
    super(context);
    initView(context);
  }

  public SettingItem(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SettingItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void initView(Context context) {
    mContext = context;
    // Inflating with attachToRoot set to true adds the layout under this view, so the lookups
    // below find its children.
    View view = LayoutInflater.from(context).inflate(R.layout.item_setting, this, true);
    StringUtil.overrideFonts(mContext, view, Constract.Default_Typeface);

    linear_setting = view.findViewById(R.id.linear_setting);
    txt_status = view.findViewById(R.id.txt_status);
    txt_manual = view.findViewById(R.id.txt_manual);
    toggle_switch = view.findViewById(R.id.toggle_switch);
  }

  /**
   * Must be called before clicks do anything. With a null handler no listeners are attached, but
   * the title is still set.
   */
  public void setHandler(int position, Handler handler) {
    this.position = position;
    setTitle(position);
    mHandler = handler;
    if(mHandler != null) {
      linear_setting.setOnClickListener(this);
      toggle_switch.setOnClickListener(SettingItem.this);
    }
  }

  public void setTitle(int position) {
    // position indexes both arrays, so it must be below each array's length. Indexes 0–3 also get
    // a fixed text color; any other index keeps the layout's color.
    String[] status = mContext.getResources().getStringArray(R.array.array_status);
    String[] status2 = mContext.getResources().getStringArray(R.array.array_status2);

    txt_status.setText(status[position]);
    if(0==position) {
      txt_status.setTextColor(Color.argb(255, 38, 192, 0));
    } else if(1==position) {
      txt_status.setTextColor(Color.argb(255, 209, 3, 188));
    } else if(2==position) {
      txt_status.setTextColor(Color.argb(255, 234, 98, 44));
    } else if(3==position) {
      txt_status.setTextColor(Color.argb(255, 255, 192, 0));
    }
    txt_manual.setText(status2[position]);
  }

  public void setSwitch(boolean isOn) {
    // setChecked does not fire the OnClickListener, so filling switches from responseMain posts no
    // message and starts no MsgSetOnOff request.
    toggle_switch.setChecked(isOn);
  }

  @Override
  public void onClick(View v) {
    if (mHandler != null) {
      Message msg = new Message();
      switch (v.getId()) {
        case R.id.linear_setting : {
          msg.what = position;
          msg.arg1 = R.id.linear_setting;
          mHandler.sendMessage(msg);
        } break;
        case R.id.toggle_switch : {
          msg.what = position;
          msg.arg1 = R.id.toggle_switch;
          // The toggle has already flipped by the time its click listener runs, so this is the new
          // state the user chose.
          msg.obj = (toggle_switch).isChecked();
          mHandler.sendMessage(msg);
        } break;
      }
    }
  }
}
