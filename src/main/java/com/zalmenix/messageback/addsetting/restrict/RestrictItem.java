/*
 * Binds one blocked-number row in a RecyclerView and reports taps on it to a Handler given by the
 * adapter. setData must run before taps matter, since it stores the row position and Handler that
 * onClick puts into each Message; while the Handler is null, taps do nothing. The release button
 * and the toggle each send one Message with the position in arg1, and a tap on the row is turned
 * into a toggle click.
 */
package com.zalmenix.messageback.addsetting.restrict;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.utils.StringUtil;

/////////////////////////////////////////////////////////////////////////////////
//  RestrictItem                                                                //
//                                                                              //
//  - 자동 수신 차단 번호 리스트 아이템                                                  //
//  - 수신 차단 해제 버튼 클릭 시 Handler                                              //
//  - 체크박스 선택 시 Handler                                                     //
/////////////////////////////////////////////////////////////////////////////////
public class RestrictItem extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LinearLayout linear_restrict;
    private ToggleButton toggle_selected;
    private Button btn_restrict_release;
    private TextView txt_phone_num, txt_restrict_info;

    /**
     * Position from the last setData call; a recycled holder reports the row it was last bound to.
     */
    private int mPosition;
    /**
     * Receiver for release and check events; when null, onClick ignores every tap, the row tap
     * included.
     */
    private Handler mHandler;

    public RestrictItem(View itemView) {
        super(itemView);

        // 차단 번호 선택 레이아웃
        linear_restrict = itemView.findViewById(R.id.linear_restrict);
        linear_restrict.setOnClickListener(this);

        // 선택 버튼
        toggle_selected = itemView.findViewById(R.id.toggle_selected);
        toggle_selected.setOnClickListener(this);

        // 수신 차단 해제 버튼
        btn_restrict_release = itemView.findViewById(R.id.btn_restrict_release);
        btn_restrict_release.setOnClickListener(this);

        // 연락처 텍스트
        txt_phone_num = itemView.findViewById(R.id.txt_phone_num);

        // 연락처 정보 텍스트
        txt_restrict_info = itemView.findViewById(R.id.txt_restrict_info);
    }

    /**
     * The info line is the contact name, or the not-in-contacts string when the name is empty,
     * then " / " and the date when one is present, e.g. "name / date".
     */
    public void setData(Context mContext, int position, int type, RestrictParam param, Handler handler) {
        mHandler = handler;
        mPosition = position;

        // 연락 번호
        txt_phone_num.setText(StringUtil.getBarNumberFormat(param.getPhone_num()));

        // 연락처 정보
        String temp =
                StringUtil.isEmpty(param.getName()) ? mContext.getString(R.string.history_item_not_contact) : param.getName();

        // 날짜 정보가 있다면
        if (!(StringUtil.isEmpty(param.getDate()))) {
            String dateInfo = " / " + param.getDate();
            temp += dateInfo;
        }

        // 연락처 정보
        txt_restrict_info.setText(temp);

        // 상태 토글
        toggle_selected.setChecked(param.isSelected());

        // For any type other than these two the button keeps the visibility the recycled view last
        // had.
        if (Constract.TYPE_RESTRICT == type) {
            btn_restrict_release.setVisibility(View.VISIBLE);
        }
        else if (Constract.TYPE_CONTACTS == type) {
            btn_restrict_release.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (null != mHandler) {
            // 수신 차단 해제 버튼
            if (R.id.btn_restrict_release == view.getId()) {
                Message msg = new Message();
                // arg1 tells the receiver which row's release was tapped.
                msg.what = Constract.HANDLE_RELEASE;     // 수신 차단 해제 handler 이벤트값
                msg.arg1 = mPosition;
                mHandler.sendMessage(msg);
            }
            // 체크박스를 선택했을 경우
            else if (R.id.toggle_selected == view.getId()) {
                Message msg = new Message();
                msg.what = Constract.HANDLE_CHECK;     // ToggleButton 클릭 handler 이벤트값
                // The ToggleButton flips itself before its click listener runs, so obj carries the
                // new state as a Boolean.
                msg.obj = toggle_selected.isChecked();
                msg.arg1 = mPosition;
                mHandler.sendMessage(msg);
            }
            // A tap on the row outside its buttons works the toggle.
            else if (R.id.linear_restrict == view.getId()) {
                // performClick flips the toggle and calls this same onClick with toggle_selected,
                // so a row tap sends the same HANDLE_CHECK message as tapping the toggle.
                toggle_selected.performClick();
            }
        }
    }
}
