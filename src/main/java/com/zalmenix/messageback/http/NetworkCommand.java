/*
 * Runs a subclass-defined network action on a background thread and reports the outcome through a
 * Handler. start optionally shows a loading dialog and checks connectivity. It then calls doAction
 * with a shared Bundle and posts either a success message carrying that Bundle or a failure
 * message with an error code and text. The default Handler turns those messages into onSuccess or
 * onFail calls on its own thread. Listeners should be set before start, since they are read only
 * when a message arrives.
 */
package com.zalmenix.messageback.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalmenix.messageback.dialog.LoadingDialog2;
import com.zalmenix.messageback.utils.NetworkState;

import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public abstract class NetworkCommand
{
    private final String TAG = NetworkCommand.class.getSimpleName();
    
    public interface OnSuccessListener
    {
        public void onSuccess(final String actionType, final NetworkCommand request, final Bundle t);
    }
    
    /**
     * errCode is -1 when no network is connected and -4 when doAction threw.
     */
    public interface OnFailListener
    {
        public void onFail(final String actionType, final NetworkCommand request, final int errCode, String errText);
    }
    
    /**
     * These are the message codes shared by the worker thread and mHandler.
     */
    private final int WHAT_SUCCESS = 1;
    private final int WHAT_FAIL = 2;
    
    private final int WHAT_PROGRESS_MAX = 3;
    private final int WHAT_PROGRESS = 4;
    
    /**
     * This is captured so the anonymous Handler can pass the command to listeners, because "this"
     * inside the Handler refers to the Handler itself.
     */
    private NetworkCommand instance = this;
    
    private Thread mThread = null;
    private Context mContext;
    private String mActionType;

    private int LoadingType = 0;
    private boolean isShowPopup = true;
    private boolean isCancelable = false;
    private boolean isCanceled = false;
    private OnSuccessListener onSuccessListener;
    private OnFailListener onFailListener;

    private LoadingDialog2 dlg;
    
    /**
     * The Bundle is created on the first start and kept, so a later start hands the same Bundle,
     * with its earlier entries, to doAction.
     */
    private Bundle responseData = null;
    private void createDialogBase() {
        dlg = new LoadingDialog2(mContext);
        dlg.show();
    }
    
    public NetworkCommand(final Context context, final String actionType) {
        this(context, actionType, true);
    }
    
    public NetworkCommand(final Context context, final String actionType,
            final boolean isDialog) {
        mContext = context;
        mActionType = actionType;
        isShowPopup = isDialog;
    }
    
    /**
     * Field initializers run before this body, so the given handler replaces the default mHandler,
     * and it receives the messages instead of the listeners.
     */
    public NetworkCommand(final Context context, final String actionType,
            final boolean isDialog, Handler handler) {
        mContext = context;
        mActionType = actionType;
        isShowPopup = isDialog;
        mHandler = handler;
    }
    
    /**
     * isShowPopup keeps its default of true, so this form still shows the dialog.
     */
    public NetworkCommand(final Context context, final String actionType,
            final int loadingType) {
        mContext = context;
        mActionType = actionType;
        LoadingType = loadingType;
    }

    public NetworkCommand setOnSuccessListener(final OnSuccessListener listener) {
        onSuccessListener = listener;
        return this;
    }
    
    public NetworkCommand setOnFailListener(final OnFailListener listener) {
        onFailListener = listener;
        return this;
    }
    
    /**
     * This runs on the worker thread and writes its results into responseData. Any exception it
     * throws becomes a failure with code -4.
     */
    public abstract void doAction(final String actionType, final Bundle responseData) throws Exception;

    public void start() {
    	// The dialog is created on the calling thread before the worker starts.
    	if(isShowPopup) createDialogBase();
        
        mThread = new Thread() {
            public void run() {
                // bindProcessToNetwork needs API 23, so older devices skip this call.
                if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) checkConnectivity(mContext);
                if(NetworkState.IsNotworkConnected(mContext)) {
	                try {
	                    if (responseData == null) {
	                        responseData = new Bundle();
	                    }
	                    
	                    doAction(mActionType, responseData);
	                    
	                    // Success is posted only after doAction returns normally, and msg.obj is
	                    // the same Bundle object.
	                    if(mHandler != null) {
		                    Message msg = new Message();
		                    msg.what = WHAT_SUCCESS;
		                    msg.obj = responseData;
		                    mHandler.sendMessage(msg);
	                    }
	                } catch (JSONException e) {
	                	if(dlg != null) dlg.dismiss();
	                	if(mHandler != null) {
		                	Message msg = mHandler.obtainMessage(WHAT_FAIL, -4, 0 ,"서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
		                    mHandler.sendMessage(msg);
	                	}
	                    e.printStackTrace();
	                } catch(TimeoutException e) {
	                	if(dlg != null) dlg.dismiss();
	                	if(mHandler != null) {
		                	Message msg = mHandler.obtainMessage(WHAT_FAIL, -4, 0 ,"네트워크가 원활하지 않아 정보를 불러올 수 없습니다.\n다시 시도해 주시기 바랍니다.");
		                    mHandler.sendMessage(msg);
	                	}
	                    e.printStackTrace();
	                } catch (Exception e) {
		                if (dlg != null) dlg.dismiss();
		                if (mHandler != null) {
			                Message msg = mHandler.obtainMessage(WHAT_FAIL, -4, 0, "클라이언트 에러가 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
			                mHandler.sendMessage(msg);
		                }
		                e.printStackTrace();
	                } finally {
	                    // This dismisses the dialog on success as well, and repeats the dismiss
	                    // after a catch.
	                    if(dlg != null) dlg.dismiss();
	                }
                } else {
                	// With no connection, doAction never runs and code -1 is sent instead.
                	if(dlg != null) dlg.dismiss();
                	if(mHandler != null) {
	                	Message msg = mHandler.obtainMessage(WHAT_FAIL, -1, 0 ,"NetWork Error!!\n네트워크에 연결되어 있지 않습니다. 네트워크 연결을 확인해 주시기 바랍니다.");
	                    mHandler.sendMessage(msg);
                	}
                }
            }
        };
        mThread.start();
    }

    @TargetApi(23)
    public void checkConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null clears any process-wide network binding, so later sockets use the default
        // network.
        manager.bindProcessToNetwork(null);
    }
    
    /**
     * This only sets the interrupt flag; doAction stops early only if it checks the flag or blocks
     * interruptibly, and no message is posted.
     */
    public void stop() throws Exception {
        if (mThread != null) {
            if (mThread.isAlive()) {
                mThread.interrupt();
            }
        }
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this command, so
     * listener callbacks run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
                case WHAT_SUCCESS:
                    if (onSuccessListener != null) onSuccessListener.onSuccess(mActionType, instance, (Bundle) msg.obj);
                    break;
                    
                case WHAT_FAIL:
                    if(onFailListener != null) onFailListener.onFail(mActionType, instance, msg.arg1, msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    }; 
}
