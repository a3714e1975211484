/*
 * Holds app-wide numeric codes and shared mutable statics as public fields of one class. The final
 * ints are fixed codes in separate groups (MSG_, HANDLE_, TITLE_, TYPE_). The non-final fields are
 * process-wide state that any code can reassign. The Typeface and DisplayImageOptions fields stay
 * null until something assigns them; BigImgDialog, for example, reads DIALOG_OPTION at the moment
 * it starts loading.
 */
package com.zalmenix.messageback.define;

import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constract {
    /**
     * Non-final, so the value is shared across the process and changes whenever other code writes
     * it.
     */
    public static int SCREEN_STATUS_BAR = 0;

    public static int LATE_NIGHT_SEND_ON = 1;

    //Message Constract
    public static final int MSG_MAIN = 0;
    public static final int MSG_HISTORY = 1;
    public static final int MSG_SETTING = 2;
    public static final int MSG_ADD_SET = 3;
    public static final int MSG_NOTICE = 4;
    public static final int MSG_SETTING_DETAIL = 5;

    public static final int MSG_ADD_SET_TIME = 6;
    public static final int MSG_RESTRICT = 7;
    public static final int MSG_RESTRICT_TIME = 8;
    public static final int MSG_RESTRICT2 = 9;
    public static final int MSG_NOTICE_DETAIL = 10;

    public static final int MSG_ALARM_SET = 11;
    public static final int MSG_AGREEMENT = 12;
    public static final int MSG_SETTING_DETAIL2 = 13;
    public static final int MSG_MODE_CHANGE = 14;

    public static int CURRENT_MSG_JOIN = 0;


    public static final int HANDLE_SET_INCOM = 0; //문자 받기
    public static final int HANDLE_SET_OUTGO = 1; //문자 치기
    public static final int HANDLE_SET_MISSED = 2; //걸려온 전화 놓침
    public static final int HANDLE_SET_REFUSED = 3; //전화 거절
    public static final int HANDLE_SLIDE_MENU = 100; //환경설정 슬라이드 버튼 조절
    public static final int HANDLE_LIST_BTN = 200;
    public static final int HANDLE_LIST_ITEM = 300;
    public static final int HANDLE_RELEASE = 400; //환경설정 해지하기 버튼 클릭
    public static final int HANDLE_CHECK = 500;
    public static final int HANDLE_MAIN_PAGER_CLICK = 600;

    public static final int TITLE_MAIN = 0;
    public static final int TITLE_NOT_MAIN = 1;
    public static final int TITLE_BACK = 2;
    public static final int TITLE_BACK_DEFER = 3;

    /**
     * Holds 7, the same value as MSG_RESTRICT, so the two cannot be told apart if both reach one
     * switch.
     */
    public static final int SMART_DETAIL = 7;

    public static final int TYPE_RESTRICT = 0;
    public static final int TYPE_CONTACTS = 1;

    /**
     * Both timeouts are 1000 ms × 30 = 30,000 ms, or 30 seconds.
     */
    public static final int Http_Response_Timeout = 1000 * 30;
    public static final int Http_Read_Timeout = 1000 * 30;

    public static Typeface Bold_Typeface = null;
    public static Typeface Default_Typeface = null;
    public static DisplayImageOptions DIALOG_OPTION = null;
    public static DisplayImageOptions GLOBAL_OPTION = null;
    public static DisplayImageOptions DETAIL_OPTION = null;
    public static DisplayImageOptions DETAIL_OPTION2 = null;
    public static DisplayImageOptions MAIN_OPTION = null;
    public static DisplayImageOptions ROUND_OPTION = null;
    public static DisplayImageOptions CHACHE_OPTION = null;

}
