/*
 * Runs a started Android service that works through a database queue of pending MMS messages one
 * at a time. For each message it downloads any missing pictures, sends the message over cellular
 * data and reports the outcome to a server. onStartCommand calls startSend unless the isSending
 * lock is held. startSend takes the first pending entry and copies its fields into instance fields
 * that later steps and callbacks read, then hands it to startSendProcess. Picture downloads return
 * through onSuccess and re-enter startSendProcess; sends return through onSendSuccess or
 * onSendFail, which update the record, post a result report and call startSend again until the
 * queue is empty and stopSelf runs.
 */
package com.zalmenix.messageback;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.mms.MessageCommand;
import com.zalmenix.messageback.mms.SendMsg;
import com.zalmenix.messageback.mms.SendParam;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.DBUtil;
import com.zalmenix.messageback.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks of both command types so that send results and HTTP results all return
 * to this one instance, which holds the state of the message in progress.
 */
public class OnlySendMMSService extends Service implements MessageCommand.OnSendSuccessCallback, MessageCommand.OnSendFailCallback, NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {

    private String TAG = OnlySendMMSService.class.getSimpleName();
    private Context mContext;

    // DB 관련 변수
    private DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Lock that keeps repeated start requests from beginning a second queue pass while a message
     * chain is still running; startSend sets it when it finds work and clears it when the queue is
     * empty.
     */
    private boolean isSending = false;
    /**
     * Fields of the message in progress, copied from mMsgParam by startSend; the next startSend
     * overwrites them, so callbacks always read whichever message is current.
     */
    private String sendTo, serverId, MMSMessage, msgType, callName;


    /**
     * Database entry of the message in progress; onFail marks it SEND_FAIL after a failed
     * download.
     */
    private MsgParam mMsgParam;
    /**
     * Counts picture results for the current message, both files already on disk and finished
     * downloads; onSuccess compares it with the size of MMSImageList and resets it to zero once
     * they match.
     */
    private int downResultCnt = 0;
    /**
     * Picture URLs of the current message with empty entries removed; an empty list means the
     * message carries no pictures.
     */
    private ArrayList<String> MMSImageList;

    private ConnectivityManager mConnManager;
    private TelephonyManager mTelManager;

    /**
     * Cellular request registered by checkStateNetwork for the current message; the result report
     * takes it and nulls the field, so a newer request can be told apart from it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    public OnlySendMMSService() {
        QLog.e(TAG, "SendMMSService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QLog.e(TAG, "onStartCommand");

        mContext = this;
        mContext = this;

        // 전송모듈에서 사용할 DB Helper, Database 생성
        if (dbHelper == null) {
            // Created once per service instance and reused across start requests; onDestroy closes
            // and nulls both, so a later instance opens them again.
            dbHelper = new DataBaseHelper(mContext);
            db = dbHelper.getWritableDatabase();
        }

        // Nothing is sent until a MID is stored in preferences, since every result report sends
        // it.
        if (!StringUtil.isEmpty(PrefsUtil.getMID(mContext))) {

            if (mConnManager == null) {
                mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            }

            if (mTelManager == null) {
                mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            }

            // The default return below asks the system to restart the service if it is killed, and
            // such restarts may pass a null intent, which skips sending here.
            if (intent != null) {
                QLog.i(TAG, "onStartCommand", "isSending : " + (isSending ? "true" : "false;"));
                if (!isSending) {
                    startSend();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        QLog.e(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public boolean stopService(Intent name) {
        QLog.e(TAG, "stopService");
        isSending = false;

        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        QLog.e(TAG, "onDestroy");
        //데이터베이스 닫기
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        if (db != null) {
            db.close();
            db = null;
        }

        //잠금 상태 변수 초기화
        isSending = false;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        QLog.e(TAG, "onBind");
        // The service is only used in started mode; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Picks a per-type picture folder under the default path: "0" uses set_mode_incomming, "1"
     * set_mode_outgoing, "2" set_mode_missed, and any other value, null included, set_mode_refuse;
     * "/." joins the default path and the resource text.
     */
    private String getFilePath(String type) {
        String postTypePath;

        if ("0".equals(type)) {
            postTypePath = StringUtil.getDefaultPath(mContext) + "/."
                    + mContext.getResources().getString(R.string.set_mode_incomming);
        } else if ("1".equals(type)) {
            postTypePath = StringUtil.getDefaultPath(mContext) + "/."
                    + mContext.getResources().getString(R.string.set_mode_outgoing);
        } else if ("2".equals(type)) {
            postTypePath = StringUtil.getDefaultPath(mContext) + "/."
                    + mContext.getResources().getString(R.string.set_mode_missed);
        } else {
            postTypePath = StringUtil.getDefaultPath(mContext) + "/."
                    + mContext.getResources().getString(R.string.set_mode_refuse);
        }

        return postTypePath;
    }

    /**
     * Returns true only when every picture of the current message already exists, by file name, in
     * the type folder; an empty list returns true, so messages without pictures skip downloading.
     * With a.jpg and b.jpg listed and only a.jpg on disk, the loop stops at b.jpg and returns
     * false.
     */
    private boolean checkFiles() {
        boolean isFile = true;

        for (String mmsFile : MMSImageList) {
            File file1 = new File(getFilePath(msgType));
            if (!file1.exists()) {
                // Creates only the last folder level; if it cannot be made, the file check below
                // is simply false.
                file1.mkdir();
            }
            File tempFile = new File(getFilePath(msgType), StringUtil.getFileName(mmsFile));
            if (!tempFile.exists()) {
                isFile = false;
                break;
            }
        }

        return isFile;
    }

    /**
     * Moves the first pending entry to POP_SENDED before any work, so it no longer has the
     * POP_SEND_SERVICE state that the list query asks for, and the next startSend takes another
     * entry.
     */
    private void startSend() {

        ArrayList<MsgParam> sendList = dbHelper.getMsgListForSendBefore(db, MsgParam.POP_SEND_SERVICE);
        QLog.i(TAG, "startSend", "sendList.size() : " + sendList.size());
        if (sendList.size() > 0) {

            // 대기중인 전송목록이 존재한다면 서비스 잠금!!!
            isSending = true;

            mMsgParam = sendList.get(0);
            DBUtil.changeMsgState(mContext, mMsgParam, MsgParam.POP_SENDED);

            sendTo = mMsgParam.getTo_number();
            MMSMessage = mMsgParam.getMmsMessage();
            serverId = mMsgParam.getServerID();
            msgType = mMsgParam.getMsgType();
            callName = mMsgParam.getCallName();

            // The stored list is comma-separated and must not be null: "u1,,u2" splits into three
            // parts, and the empty middle one is dropped, leaving two URLs.
            String[] files = mMsgParam.getMmsImgList().split(",");
            MMSImageList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                // A message without pictures stores an empty list.
                if (!StringUtil.isEmpty(files[i])) {
                    MMSImageList.add(files[i]);
                }
            }

            startSendProcess();
        } else {
            // 대기중인 전송목록이 존재하지않는다면 서비스 잠금 해제!!
            isSending = false;

            // Ends the service; onDestroy then closes the database.
            stopSelf();
        }
    }

    /**
     * Either moves on to sending when every picture is on disk, or clears stale files and starts
     * downloads; onSuccess calls this method again once all results are in and checkFiles passes.
     */
    private void startSendProcess() {
        QLog.d(TAG, "startSendProcess");

        if (checkFiles()) {
            //다운받아야 할 파일이 없으면
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                checkStateNetwork();
            } else {
                QLog.i(TAG, "onStartCommand", "sendMMS()");
                sendMMS();
            }
        } else {

            //이전 다운 받은 파일 중에 삭제해야 할 파일들을 검색하여 삭제한다.
            QLog.d(TAG, "currentFileDelete()");
            // The type folder keeps only the current message's pictures: any file whose name
            // matches no URL in MMSImageList is deleted. mkdirs gives listFiles a folder to read.
            File currentFileDirectory = new File(getFilePath(msgType));
            if (!currentFileDirectory.exists()) {
                currentFileDirectory.mkdirs();
            }
            File[] files = currentFileDirectory.listFiles();

            for (int i = 0; i < files.length; i++) {
                boolean isDelete = true;
                for (String mmsFile : MMSImageList) {
                    // Matching is by file name only, so two URLs ending in the same name share one
                    // local file.
                    if (StringUtil.getFileName(mmsFile).equals(StringUtil.getFileName(files[i].getPath()))) {
                        isDelete = false;
                    }
                }
                if (isDelete) {
                    files[i].delete();
                }
            }

            //중복된 파일 여부
            for (String mmsFile : MMSImageList) {

                File tempFile = new File(getFilePath(msgType), StringUtil.getFileName(mmsFile));
                if (!tempFile.exists()) {
                    simpleImageDownloader(mmsFile);
                } else {
                    downResultCnt++;
                }
            }
        }
    }

    /**
     * MMS is sent over the cellular network. If mobile data is the active, connected network, the
     * message is sent straight away. If Wi-Fi is active, a cellular network with internet is
     * requested and the send waits for it. With neither, the message is skipped; with no active
     * network info, it fails.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkStateNetwork() {
        QLog.d(TAG, "checkStateNetwork()");
        NetworkInfo networkInfo = mConnManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            // Mobile data must be both the active type and connected; a mobile network that is
            // only connecting falls to the last branch.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                // MOBILE!!!!!!
                QLog.i(TAG, "checkStateNetwork", "sendMMS()");
                sendMMS();

            } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType() && networkInfo.isConnectedOrConnecting()) {
                // WIFI!!!!!

                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // Both the capability and the transport are needed, since a request for INTERNET
                // alone could be met by the Wi-Fi network.
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                // mobile 네트워크 사용
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                QLog.d(TAG, "requestNetwork", "start RequestNetwork~~~~!!!!!!");

                NetworkRequest requester = builder.build();
                // Kept in mNetworkCallback so that the result report can unregister it after the
                // send; a new callback replaces any older one held in the field.
                mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onCapabilitiesChanged(Network net, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(net, networkCapabilities);
                        // Only logs; sending is driven by onAvailable alone.
                        QLog.d(TAG, "requestNetwork", "onCapabilitiesChanged : " + mConnManager.getNetworkInfo(net));
                    }

                    @Override
                    public void onAvailable(Network net) {
                        super.onAvailable(net);

                        QLog.d(TAG, "requestNetwork", "onAvailable : " + mConnManager.getNetworkInfo(net));

                        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                            // Binding routes new sockets of the process, including the MMS send
                            // and the later result report, through this cellular network until
                            // releaseRequestLocked unbinds it.
                            mConnManager.bindProcessToNetwork(net);
                        }

                        NetworkInfo currentInfo = mConnManager.getNetworkInfo(net);
                        // If the info is missing or the network is not a connected mobile one,
                        // nothing is sent, the request stays registered and isSending stays true.
                        if (currentInfo == null) {
                            QLog.d(TAG, "NetworkCallback", "currentInfo null~!!!!!!!!!!!!!!!!");
                        } else {
                            QLog.d(TAG, "NetworkCallback", currentInfo.toString());
                            if ((currentInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                                // MOBILE!!!!!!
                                if (currentInfo.isConnected()) {
                                    QLog.i(TAG, "NetworkCallback", "sendMMS()");
                                    sendMMS();
                                }
                            }
                        }
                    }
                };

                // requestNetwork returns at once; the send continues later inside onAvailable.
                mConnManager.requestNetwork(requester, mNetworkCallback);

            } else {
                QLog.e(TAG, "checkStateNetwork", "Not Accessed Network~~!!!!!!");
                // This message was already set to POP_SENDED, so startSend takes the next pending
                // entry rather than this one.
                startSend();
            }
        } else {
            QLog.e(TAG, "checkStateNetwork", "No Active Network~~!!!!!!");
            // With no comma in the text, onSendFail builds the report fields from the current
            // message.
            onSendFail("MMS", "No Active Network");
        }
    }


    /**
     * Called at the end of each result report, after the server request, with the request of the
     * message reported. This order keeps the report on the bound cellular network.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void releaseRequestLocked(ConnectivityManager.NetworkCallback networkCallback) {
        QLog.e(TAG, "releaseRequestLocked()");

        if (networkCallback != null) {
            // Unregistering also releases the cellular request made with this callback.
            mConnManager.unregisterNetworkCallback(networkCallback);
        }

        // A later message that requested its own network meanwhile keeps the binding.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && mNetworkCallback == null) {
            mConnManager.bindProcessToNetwork(null);
        }
    }

    /**
     * Sends the current message through a MessageCommand tagged "MMS"; its outcome arrives in
     * onSendSuccess or onSendFail.
     */
    private void sendMMS() {
        QLog.d(TAG, "sendMMS");

        new MessageCommand(this, "MMS") {

            @Override
            public void doSend(Bundle request, Handler sendHandler) {
                SendMsg sendObj = new SendMsg(mContext);
                SendParam sendParam = new SendParam();
                sendParam.setCallBackNo(StringUtil.getPhoneNumber(mContext));
                sendParam.setType(msgType);
                sendParam.setPhoneNo(sendTo);
                sendParam.setCallName(callName);
                sendParam.setMessage(MMSMessage);
                sendParam.setServerId(serverId);

                QLog.d(TAG, "sendMMS()", "sendTo: " + sendTo + ", serverId : " + serverId + ", msgType : " + msgType);

                // Pictures are attached by local path, and a URL whose file is missing is skipped
                // rather than failing the send.
                for (String mmsFile : MMSImageList) {
                    File tempFile = new File(getFilePath(msgType) + "/" + StringUtil.getFileName(mmsFile));
                    if (tempFile.exists()) {
                        sendParam.addImgList(getFilePath(msgType) + "/" + StringUtil.getFileName(mmsFile));
                    }
                }

                sendObj.sendMMSMessage(sendParam, sendHandler);
            }
        }.setOnSendFailCallback(OnlySendMMSService.this).setOnSendSuccessCallback(OnlySendMMSService.this).send();
    }

    /**
     * msg takes two forms. With a comma it is read as "phone,type,callName,serverId,..." and needs
     * at least four fields, since split[3] is read; split with -1 keeps empty fields, so
     * "0101234,1,,55" still yields serverId 55. Without a comma it is wrapped with the current
     * fields, so "done" becomes "0101234,1,A,55,done".
     */
    @Override
    public void onSendSuccess(String orderID, String msg) {
        QLog.e(TAG, "onSendSuccess", orderID + "_" + msg + "-onSendSuccess");

        String phoneNo, type, sID;
        if (msg.contains(",")) {
            String[] split = msg.split(",", -1);
            phoneNo = split[0];
            type = split[1];
            sID = split[3];
        } else {
            phoneNo = sendTo;
            type = msgType;
            sID = serverId;
            msg = sendTo + "," + msgType + "," + callName + "," + serverId + "," + msg;
        }

        // The record is looked up by phone number and type from the parsed text rather than taken
        // from mMsgParam.
        MsgParam msgParam = dbHelper.getMsgParamForNum(db, phoneNo, type);
        // Send time is stored as epoch milliseconds in text form.
        msgParam.setSendTime(String.valueOf(System.currentTimeMillis()));
        msgParam.setCompleted(1);
        msgParam.setMsg_state(MsgParam.SEND_COMPLETED);
        DBUtil.changeMsgParam(mContext, msgParam);
        // The report starts before startSend so it captures this message's network callback before
        // the next message can replace it in mNetworkCallback.
        requestMsgResultSuccess(msg, "MBMobile_" + sID);

        //다음 전송 진행
        startSend();

    }

    /**
     * Same parsing as onSendSuccess, but the record is marked SEND_FAIL with completed 0, and any
     * text after the fourth comma becomes the failure text of the report.
     */
    @Override
    public void onSendFail(String orderID, String msg) {
        QLog.e(TAG, "onSendFail", orderID + "_" + msg + "-onSendFail");

        String phoneNo, type, sID;
        if (msg.contains(",")) {
            String[] split = msg.split(",", -1);
            phoneNo = split[0];
            type = split[1];
            sID = split[3];
        } else {
            phoneNo = sendTo;
            type = msgType;
            sID = serverId;
            msg = sendTo + "," + msgType + "," + callName + "," + serverId + "," + msg;
        }

        MsgParam msgParam = dbHelper.getMsgParamForNum(db, phoneNo, type);
        msgParam.setSendTime(String.valueOf(System.currentTimeMillis()));
        msgParam.setCompleted(0);
        msgParam.setMsg_state(MsgParam.SEND_FAIL);
        DBUtil.changeMsgParam(mContext, msgParam);
        requestMsgResultFail(msg, "MBMobile_" + sID);

        //다음 전송 진행
        startSend();
    }

    /**
     * Posts a success report; results[0] to results[3] become SendTo, Type, CallName and Callid,
     * so result must carry four fields.
     */
    private void requestMsgResultSuccess(final String result, final String id) {
        QLog.d(TAG, "requestMsgResultSuccess()");
        // The local copy belongs to this report and is unregistered when it ends; nulling the
        // field first lets releaseRequestLocked see whether a newer request was made since.
        final ConnectivityManager.NetworkCallback networkCallback = mNetworkCallback;
        mNetworkCallback = null;

        new NetworkCommand(mContext, "MsgBackResult", false) {
            @Override
            public void doAction(String ActionType, Bundle util) throws Exception {

                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                // Telecom falls back to the text "null" when the operator name is null.
                param.put("Telecom", mTelManager.getNetworkOperatorName() == null ? "null" : mTelManager.getNetworkOperatorName()); // 전화국명
                param.put("ModelName", Build.MODEL);
                param.put("OSVer", Build.VERSION.RELEASE);
                String[] results = result.split(",", -1);
                param.put("SendTo", results[0]);
                param.put("Type", results[1]);
                param.put("CallName", results[2]);
                param.put("Callid", results[3]);
                param.put("SendResult", 1);

                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                util.putString("response", response);

                releaseRequestLocked(networkCallback);

            }
        }.setOnFailListener(OnlySendMMSService.this).setOnSuccessListener(OnlySendMMSService.this).start();
    }

    /**
     * Builds the same report as the success path, plus SendResultTxt, and with SendResult 0.
     */
    private void requestMsgResultFail(final String result, final String id) {
        QLog.d(TAG, "requestMsgResultFail()");
        final ConnectivityManager.NetworkCallback networkCallback = mNetworkCallback;
        mNetworkCallback = null;

        new NetworkCommand(mContext, "MsgBackResult", false) {
            @Override
            public void doAction(String ActionType, Bundle util) throws Exception {

                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                param.put("Telecom", mTelManager.getNetworkOperatorName() == null ? "null" : mTelManager.getNetworkOperatorName()); // 전화국명
                param.put("ModelName", Build.MODEL);
                param.put("OSVer", Build.VERSION.RELEASE);
                // With -1 a trailing empty field is kept: "a,b,c,d," gives five fields with an
                // empty fifth, sent as an empty SendResultTxt rather than the fixed text.
                String[] resultMsg = result.split(",", -1);
                param.put("SendTo", resultMsg[0]);
                param.put("Type", resultMsg[1]);
                param.put("CallName", resultMsg[2]);

                String responseMessage;
                // "0101234,2,A,77,timeout" reports "timeout", while a four-field result reports
                // the fixed text.
                if (4 < resultMsg.length) {
                    responseMessage = resultMsg[4];
                } else {
                    responseMessage = "Unknown erro";
                }
                param.put("SendResultTxt", responseMessage);
                param.put("Callid", resultMsg[3]);
                param.put("SendResult", 0);

                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                util.putString("response", response);

                releaseRequestLocked(networkCallback);

            }
        }.setOnFailListener(OnlySendMMSService.this).setOnSuccessListener(OnlySendMMSService.this).start();
    }


    /**
     * Downloads one picture URL into the type folder under its file name, on a NetworkCommand
     * tagged "FileDownload". An IOException is caught inside doAction and yields a "Fail,"
     * response instead of an exception; success yields "Success," plus the URL.
     */
    private void simpleImageDownloader(final String mmsImage) {
        QLog.d(TAG, "simpleImageDownloader()");

        new NetworkCommand(mContext, "FileDownload", false) {
            @Override
            public void doAction(String ActionType, Bundle util) throws Exception {

                QLog.d(TAG, "simpleImageDownloader");

                try {
                    URL url = new URL(mmsImage);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Connect and read timeouts are 100000 ms each, that is 100 seconds.
                    urlConnection.setConnectTimeout(100000);
                    urlConnection.setReadTimeout(100000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();

                    // msgType is read when the download runs, not when it was started.
                    File file1 = new File(getFilePath(msgType));
                    if (!file1.exists()) {
                        file1.mkdir();
                    }
                    File tempFile = new File(getFilePath(msgType), StringUtil.getFileName(mmsImage));
                    tempFile.createNewFile();
                    FileOutputStream fileOutput = new FileOutputStream(tempFile);
                    InputStream inputStream = urlConnection.getInputStream();
                    // getContentLength is -1 when the server sends no length; it is only logged.
                    int totalSize = urlConnection.getContentLength();
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // Copies up to 1024 bytes per pass; read returns -1 at end of stream, which
                    // ends the loop.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                        Log.i("Progress:", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);
                    }
                    fileOutput.close();

                    util.putString("response", "Success," + mmsImage);
                    QLog.d(TAG, "simpleImageDownloader_Success");

                } catch (final IOException e) {
                    e.printStackTrace();
                    // Deleting the partial file makes checkFiles report this picture as missing,
                    // which later fails the message.
                    new File(getFilePath(msgType), StringUtil.getFileName(mmsImage)).delete();
                    util.putString("response", "Fail," + mmsImage);
                    QLog.d(TAG, "simpleImageDownloader_Fail", e.getMessage());
                }

            }
        }.setOnSuccessListener(OnlySendMMSService.this).setOnFailListener(OnlySendMMSService.this).start();

    }


    /**
     * Handles both HTTP command types: picture downloads drive the send forward, and result
     * reports are checked for a ResultCode.
     */
    @Override
    public void onSuccess(String ActionType, NetworkCommand action, Bundle util) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", util.getString("response", "DataEmpty~!!!!!"));

        JSONObject objBody;
        try {
            if ("FileDownload".equals(ActionType)) {

                QLog.d(TAG, "onSuccess", "파일 다운로드 성공");
                // Counts every download result, since the response text is not read; checkFiles
                // tells success from failure by whether the file exists.
                downResultCnt++;

                // Runs only when the last outstanding image result arrives. The counter is reset
                // first, so the next message starts counting from zero. A picture that could not
                // be fetched fails the message instead of being fetched again.
                if (downResultCnt == MMSImageList.size()) {
                    downResultCnt = 0;
                    if (checkFiles()) {
                        startSendProcess();
                    } else {
                        onSendFail(ActionType, "Image download fail");
                    }
                }

            } else {


                // A report response must be JSON with ResultCode; RESULT_OK needs no action, and
                // any other code goes to onFail with the server's ResultMessage.
                if (!StringUtil.isEmpty(util.getString("response", ""))) {
                    objBody = new JSONObject(util.getString("response", ""));

                    if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                        // 정상 응답

                    } else {
                        onFail(ActionType, action, Integer.parseInt(objBody.getString("ResultCode")), objBody.getString("ResultMessage"));
                    }
                } else { // 서버에서 응답이 없을 경우
                    // An empty or missing response is passed on as error code -4.
                    onFail(ActionType, action, -4, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }
            }

        } catch (JSONException e) { // 파싱 예외상황
            // Any exception here, including one from the send path started in the download branch,
            // becomes onFail: a JSONException with code -1, anything else with ERROR_NETWORK.
            e.printStackTrace();
            onFail(ActionType, action, -1, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        } catch (Exception e) { // Network 예외상황
            e.printStackTrace();
            onFail(ActionType, action, ParserComm.ERROR_NETWORK, "NetWork Error!!\n네트워크에 연결되어 있지 않습니다. 네트워크 연결을 확인해 주시기 바랍니다.");
        }
    }

    /**
     * Receives failures from both HTTP commands and from onSuccess itself; errorCode and
     * errorMessage are only logged.
     */
    @Override
    public void onFail(String ActionType, NetworkCommand action, int errorCode, String errorMessage) {
        QLog.i(TAG, "onFail(" + ActionType + ")", "errorCode : " + errorCode + ", errorMessage : " + errorMessage);
        // Marks the current message as SEND_FAIL for a failed download. A failed result report
        // leaves the state that the send gave its own message.
        if (!"MsgBackResult".equals(ActionType)) {
            DBUtil.changeMsgState(mContext, mMsgParam, MsgParam.SEND_FAIL);
        }
    }

}
