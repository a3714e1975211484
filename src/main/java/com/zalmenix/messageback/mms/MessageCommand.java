/*
 * Runs a subclass's send routine on a new thread and hands the result back to success or failure
 * callbacks. A subclass implements doSend, which posts a Message to the given Handler with what
 * set to WHAT_SUCCESS or WHAT_FAIL and a String obj. That Handler passes the obj to the matching
 * callback along with the send type. The setters return the same instance, so callbacks can be
 * chained before send().
 */
package com.zalmenix.messageback.mms;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class MessageCommand {
    public final static int WHAT_SUCCESS = 1;
    public final static int WHAT_FAIL = 2;

    public final static String TYPE_SMS = "SMS";
    public final static String TYPE_MMS = "MMS";

    private final String TAG = MessageCommand.class.getSimpleName();

    private String mSendType = "";

    private Context mContext;

    private Thread mThread = null;

    private MessageCommand instance = this;

    /**
     * Created on the first send and then kept, so later sends receive the same Bundle.
     */
    private Bundle responseData = null;

    private OnSendSuccessCallback onSuccessCallback;

    public interface OnSendSuccessCallback {
        void onSendSuccess(String type, String message);
    }

    public interface OnSendFailCallback {
        void onSendFail(String type, String message);
    }

    private OnSendFailCallback onFailCallback;

    public MessageCommand(Context mContext) {
        this.mContext = mContext;
    }

    public MessageCommand(Context mContext, String Type) {
        this.mContext = mContext;
        this.mSendType = Type;
    }

    public MessageCommand setOnSendSuccessCallback(OnSendSuccessCallback onCallback) {
        onSuccessCallback = onCallback;
        return instance;
    }

    public MessageCommand setOnSendFailCallback(OnSendFailCallback onCallback) {
        onFailCallback = onCallback;
        return instance;
    }

    /**
     * Each call starts a separate thread, and mThread keeps only the newest one; earlier threads
     * are not stopped.
     */
    public void send() {
        mThread = new Thread() {
            @Override
            public void run() {
                if (responseData == null) {
                    responseData = new Bundle();
                }
                doSend(responseData, mHandler);
            }
        };
        mThread.start();
    }

    // Runs on a worker thread; reports the result through callback_handle
    abstract public void doSend(Bundle resp_data, Handler callback_handle);

    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * constructing thread's Looper and the callbacks run there. msg.obj must be a String or null,
     * and what values other than WHAT_SUCCESS and WHAT_FAIL are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SUCCESS:
                    if (onSuccessCallback != null) {
                        onSuccessCallback.onSendSuccess(mSendType, (String) msg.obj);
                    }

                    break;

                case WHAT_FAIL:
                    if (onFailCallback != null) {
                        onFailCallback.onSendFail(mSendType, (String) msg.obj);
                    }

                    break;
            }
        }
    };
}
