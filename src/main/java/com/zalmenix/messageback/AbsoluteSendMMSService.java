/*
 * Runs an Android service that sends an automatic MMS reply. On each start it reads the recipient,
 * server id, message type and call name from the intent, asks the server for the MMS text and
 * image URLs for that type, and makes sure every image is cached in a hidden per-type folder. It
 * then sends the MMS over a cellular network. Server requests go through NetworkCommand, whose
 * callbacks return to onSuccess and onFail here by action name, while the send goes through
 * MessageCommand and returns to onSendSuccess or onSendFail, which record the outcome and report
 * it to the server. The per-send fields, the download counter and mNetworkCallback are shared by
 * these callbacks, so a new start overwrites them.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsoluteSendMMSService extends Service
        implements MessageCommand.OnSendSuccessCallback, MessageCommand.OnSendFailCallback
        , NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {

    private String TAG = AbsoluteSendMMSService.class.getSimpleName();
    private ConnectivityManager mConnManager;
    private TelephonyManager mTelManager;
    /**
     * Cellular request made by checkStateNetwork for the send in progress. Each result report
     * takes it and sets the field to null, and releaseRequestLocked unbinds the process only while
     * the field is null.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Opened once, on the first start that carries an intent, and kept for the service's life.
     * onSendSuccess, onSendFail and onFail look up rows through it.
     */
    private SQLiteDatabase db;
    private DataBaseHelper dbHelper;
    private Context mContext;
    /**
     * State of the current send, set by onStartCommand and responseMsgSetInfo and read later by
     * the send and result callbacks.
     */
    private String sendTo;
    private String serverId;
    private String msgType;
    private String callName;
    private String MMSMessage;
    /**
     * Image URLs from the server. The file name taken from each URL is also the name of its cached
     * file.
     */
    private ArrayList<String> MMSImageList;
    /**
     * Counts images already on disk plus finished download callbacks. When it reaches the list
     * size, onSuccess checks the files and sets it back to zero.
     */
    private int downResultCnt = 0;

    public AbsoluteSendMMSService() {
        QLog.e(TAG, "SendMMSService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QLog.e(TAG, "onStartCommand");
        mContext = this;
        // Nothing is done until a MID is stored in preferences, since the MID and PID go into
        // every server request.
        if (! StringUtil.isEmpty(PrefsUtil.getMID(mContext))) {
            if (mConnManager == null)
                mConnManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (mTelManager == null)
                mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // A null intent carries no send data, so only the system managers are set up.
            if (intent != null) {
                if (dbHelper == null) {
                    dbHelper = new DataBaseHelper(mContext);
                    db = dbHelper.getWritableDatabase();
                }
                sendTo = intent.getStringExtra("SendTo");
                // Dashes are stripped before the number is stored and sent, so 555-0100 becomes
                // 5550100.
                sendTo = sendTo.replaceAll("-", "");
                serverId = intent.getStringExtra("ID");
                msgType = intent.getStringExtra("MsgType");
                callName = intent.getStringExtra("CallName");
                // Starts the chain. The server reply arrives in onSuccess, which hands it to
                // responseMsgSetInfo.
                requestMsgSetInfo();
            }
        }
        // Returns the base class's start mode.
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
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        QLog.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        QLog.e(TAG, "onBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void requestMsgSetInfo() {
        QLog.d(TAG, "requestMsgSetInfo()");

        // The action name MsgBackSetInfo is what onSuccess maps through ParserComm to reach
        // responseMsgSetInfo. doAction runs the request and leaves the raw reply in the bundle
        // under response.
        NetworkCommand msgSetInfoCmd = new NetworkCommand(mContext,
                "MsgBackSetInfo", false) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                param.put("Type", msgType);    //수신 발신 부재중
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
            }
        };
        msgSetInfoCmd.setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();
    }

    /**
     * Reads the MMS text and image list from the set-info reply. A missing key throws
     * JSONException, which onSuccess turns into onFail with code -1. An empty text ends the chain
     * without a send. Text with an empty image array still sends, because checkFiles then returns
     * true.
     */
    private void responseMsgSetInfo(JSONObject JO) throws JSONException {
        QLog.d(TAG, "responseMsgSetInfo()");
        MMSMessage = JO.getString("MMSMessage");
        MMSImageList = new ArrayList<String>();

        JSONArray array = JO.getJSONArray("MMSImage");
        for (int i = 0; i < array.length(); i++) {
            MMSImageList.add(array.getJSONObject(i).getString("Img"));
        }

        if (StringUtil.isEmpty(MMSMessage)) {
            QLog.d(TAG, "responseMsgSetInfo()", "MMSMessage : Empty~~~~!!!!!");
        } else {
            QLog.d(TAG, "responseMsgSetInfo()", "isAuto = True ~!!!!!!");
            startSendProcess();
        }

    }

    /**
     * Maps the message type to a hidden folder under the default path: 0 incoming, 1 outgoing, 2
     * missed, and any other value, null included, the refuse folder. Checks, downloads and the
     * send all build paths through it, so they agree on where images live.
     */
    private String getFilePath(String type) {
        return ("0".equals(type) ? StringUtil.getDefaultPath(mContext) + "/." + getResources().getString(R.string.set_mode_incomming) :
                "1".equals(type) ? StringUtil.getDefaultPath(mContext) + "/." + getResources().getString(R.string.set_mode_outgoing)
                        : "2".equals(type) ? StringUtil.getDefaultPath(mContext) + "/." + getResources().getString(R.string.set_mode_missed) :
                        StringUtil.getDefaultPath(mContext) + "/." + getResources().getString(R.string.set_mode_refuse));
    }

    /**
     * Returns false at the first image whose file is missing from the type folder. It returns true
     * when all are present or the list is empty. The folder is created when absent.
     */
    private boolean checkFiles() {
        boolean rs;
        for (String IL : MMSImageList) {
            File dir = new File(getFilePath(msgType));
            if (!dir.exists()) {
                dir.mkdir();
            }
            File currentFile = new File(getFilePath(msgType), StringUtil.getFileName(IL));
            if (! currentFile.exists()) {
                rs = false;
                return rs;
            }
        }
        rs = true;
        return rs;
    }

    /**
     * Sends only when every image is cached. Otherwise it prunes the folder and fetches the
     * missing images, and the last download callback calls back in here. On Android M and later
     * the network is checked first, because that path may bind the process with
     * bindProcessToNetwork, which first exists in API 23.
     */
    private void startSendProcess() {
        QLog.d(TAG, "startSendProcess");

        if (checkFiles()) {
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                checkStateNetwork();

            } else {
                QLog.i(TAG, "onStartCommand", "sendMMS()");
                sendMMS();
            }
        }  else {
            QLog.d(TAG, "currentFileDelete()");

            // Remove files in the directory that are not part of the current image list
            File dir = new File(getFilePath(msgType));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Any file whose name matches no listed image is deleted, so images from an earlier
            // reply for this type do not stay in the folder.
            File[] fileArr = dir.listFiles();
            for (int i = 0; i < fileArr.length; i++) {
                boolean deleteFile = true;
                for (String IL : MMSImageList) {
                    if (StringUtil.getFileName(IL).equals(StringUtil.getFileName(fileArr[i].getPath())))
                        deleteFile = false;
                }
                if (deleteFile) {
                    fileArr[i].delete();
                }
            }
            // Files already present count toward downResultCnt at once, so the total reaches the
            // list size after one callback per missing image. With three images and one cached,
            // the count is 1 after this loop, and two download callbacks bring it to 3.
            for (String IL : MMSImageList) {
                File file = new File(getFilePath(msgType), StringUtil.getFileName(IL));
                if (! file.exists()) {
                    simpleImageDownloader(IL);
                } else {
                    downResultCnt++;
                }
            }
        }
    }

    /**
     * Sends at once when the active network is mobile and connected. When Wi-Fi is active, it asks
     * for a cellular network with internet and sends from onAvailable. With no active network or
     * any other type, nothing is sent and no result is reported.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkStateNetwork() {
        QLog.d(TAG, "checkStateNetwork()");

        NetworkInfo mobile = mConnManager.getActiveNetworkInfo();

        if (mobile != null) {
            if (mobile.getType() == ConnectivityManager.TYPE_MOBILE && mobile.isConnected()) {
                QLog.i(TAG, "checkStateNetwork", "sendMMS()");
                sendMMS();
            } else {
                if (ConnectivityManager.TYPE_WIFI == mobile.getType() && mobile.isConnectedOrConnecting()) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

                    QLog.d(TAG, "requestNetwork", "start RequestNetwork~~~~!!!!!!");

                    NetworkRequest requester = builder.build();
                    // The callback is kept in mNetworkCallback so that the result report can
                    // unregister it and undo the process binding.
                    mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onCapabilitiesChanged(Network network,
                                                          NetworkCapabilities networkCapabilities) {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                            QLog.d(TAG, "requestNetwork", "onCapabilitiesChanged : " + mConnManager.getNetworkInfo(network));
                        }

                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            QLog.d(TAG, "requestNetwork", "onAvailable : " + mConnManager.getNetworkInfo(network));

                            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                                // Binding routes this process's later connections over the granted
                                // cellular network, so both the send and the result report use it.
                                mConnManager.bindProcessToNetwork(network);
                            }
                            NetworkInfo networkInfo = mConnManager.getNetworkInfo(network);
                            if (networkInfo == null) {
                                QLog.d(TAG, "NetworkCallback", "currentInfo null~!!!!!!!!!!!!!!!!");
                            } else {
                                QLog.d(TAG, "NetworkCallback", networkInfo.toString());
                                // Sends only if the granted network reports mobile and connected.
                                // Otherwise this callback does nothing more.
                                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                                    QLog.i(TAG, "NetworkCallback", "sendMMS()");
                                    sendMMS();
                                }
                            }
                        }
                    };
                    mConnManager.requestNetwork(requester, mNetworkCallback);

                } else {
                    QLog.e(TAG, "checkStateNetwork", "Not Accessed Network~~!!!!!!");
                }
            }
        }
    }

    /**
     * Called at the end of each result report with the request of the send reported, so a later
     * onAvailable can't send it again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void releaseRequestLocked(ConnectivityManager.NetworkCallback networkCallback) {
        QLog.e(TAG, "releaseRequestLocked()");
        if (networkCallback != null) {
            mConnManager.unregisterNetworkCallback(networkCallback);
        }

        // A later send that requested its own network meanwhile keeps the binding.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && mNetworkCallback == null) {
            mConnManager.bindProcessToNetwork(null);
        }
    }

    /**
     * Builds the SendParam from the current fields at send time and hands it to SendMsg with the
     * command's handler. Results come back in onSendSuccess or onSendFail.
     */
    private void sendMMS() {
        QLog.d(TAG, "sendMMS");

        MessageCommand MMSSendCmd = new MessageCommand(this, "MMS") {
            @Override
            public void doSend(Bundle data, Handler handler) {
                SendMsg msg = new SendMsg(mContext);
                SendParam param = new SendParam();
                param.setCallBackNo(StringUtil.getPhoneNumber(mContext));
                param.setType(msgType);
                param.setPhoneNo(sendTo);
                param.setMessage(MMSMessage);
                param.setCallName(callName);
                param.setServerId(serverId);

                QLog.i(TAG, "sendMMS()", "sendTo: " + sendTo + ", serverId : " + serverId + ", msgType : " + msgType + ", callName : " + callName);

                // Only cached images are attached, so an image whose download failed is left out
                // of the message.
                for (String IL : MMSImageList) {
                    File currentFile = new File(getFilePath(msgType) + "/" + StringUtil.getFileName(IL));
                    if (currentFile.exists()) {
                        param.addImgList(getFilePath(msgType) + "/" + StringUtil.getFileName(IL));
                    }
                }

                msg.sendMMSMessage(param, handler);
            }
        };
        MMSSendCmd.setOnSendFailCallback(this)
                .setOnSendSuccessCallback(this)
                .send();
    }

    /**
     * A result with commas is taken as an already-built record
     * sendTo,type,callName,serverId[,text], and fields 0, 1 and 3 are read from it. A plain result
     * is wrapped in that layout from the current fields. For example, OK with sendTo 5550100, type
     * 1, call name A and id X becomes 5550100,1,A,X,OK.
     */
    @Override
    public void onSendSuccess(String sendType, String result) {
        QLog.e(TAG, "onSendSuccess", sendType + "_" + result + "-onSendSuccess");
        String numVal;
        String typeVal;
        String idVal;
        if (result.contains(",")) {
            String[] tmpArrStr = result.split(",", -1);
            numVal = tmpArrStr[0];
            typeVal = tmpArrStr[1];
            idVal = tmpArrStr[3];
        } else {
            numVal = sendTo;
            typeVal = msgType;
            idVal = serverId;
            result = sendTo + "," + msgType + "," + callName + "," + serverId + "," + result;
        }
        // Only ids starting with MBMobile have a local row, matched by number and type. That row
        // is stamped with the current time and marked completed.
        if (idVal.startsWith("MBMobile")) {
            MsgParam param = dbHelper.getMsgParamForNum(db, numVal, typeVal);
            param.setSendTime(String.valueOf(System.currentTimeMillis()));
            param.setCompleted(1);
            param.setMsg_state(MsgParam.SEND_COMPLETED);
            DBUtil.changeMsgParam(mContext, param);
        }

        requestMsgResultSuccess(result, idVal);
    }

    /**
     * Parses the result the same way as onSendSuccess, so a plain error text ends up as the fifth
     * field that requestMsgResultFail reports.
     */
    @Override
    public void onSendFail(String sendType, String result) {
        QLog.e(TAG, "onSendFail", sendType + "_" + result + "-onSendFail");
        String numVal;
        String typeVal;
        String idVal;
        if (result.contains(",")) {
            String[] tmpArrStr = result.split(",", -1);
            numVal = tmpArrStr[0];
            typeVal = tmpArrStr[1];
            idVal = tmpArrStr[3];
        } else {
            numVal = sendTo;
            typeVal = msgType;
            idVal = serverId;
            result = sendTo + "," + msgType + "," + callName + "," + serverId + "," + result;
        }
        // The local row is stamped with the current time and marked failed and not completed.
        if (idVal.startsWith("MBMobile")) {
            MsgParam param = dbHelper.getMsgParamForNum(db, numVal, typeVal);
            param.setSendTime(String.valueOf(System.currentTimeMillis()));
            param.setCompleted(0);
            param.setMsg_state(MsgParam.SEND_FAIL);
            DBUtil.changeMsgParam(mContext, param);
        }

        requestMsgResultFail(result, idVal);
    }

    private void requestMsgResultSuccess(String result, String id) {
        QLog.d(TAG, "requestMsgResultSuccess()");
        // Taking the callback before clearing the field ties this report to the request of the
        // send it reports. A send that starts afterward stores its own callback, and
        // releaseRequestLocked then leaves the binding in place.
        final ConnectivityManager.NetworkCallback networkCallback = mNetworkCallback;
        mNetworkCallback = null;
        NetworkCommand msgResultCmd = new NetworkCommand(mContext,
                "MsgBackResult", false) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                // A null operator name is sent as the text null.
                param.put("Telecom", mTelManager.getNetworkOperatorName() == null ?
                        "null" : mTelManager.getNetworkOperatorName());
                param.put("ModelName", android.os.Build.MODEL);
                param.put("OSVer", Build.VERSION.RELEASE);
                // Fields 0 to 2 of the record are the recipient, type and call name. The id comes
                // in separately, from index 3 or from the current serverId.
                String[] tmpArrStr = result.split(",", -1);
                param.put("SendTo", tmpArrStr[0]);
                param.put("Type", tmpArrStr[1]);
                param.put("CallName", tmpArrStr[2]);
                param.put("Callid", id);
                param.put("SendResult", 1);
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
                // The release comes after the server reply, so the report itself still travels
                // over the bound cellular network.
                releaseRequestLocked(networkCallback);
            }
        };
        msgResultCmd.setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();
    }

    /**
     * Sends the same report as the success path, with SendResult 0 and an error text added.
     */
    private void requestMsgResultFail(String result, String id) {
        QLog.d(TAG, "requestMsgResultFail()");
        final ConnectivityManager.NetworkCallback networkCallback = mNetworkCallback;
        mNetworkCallback = null;
        NetworkCommand msgResultCmd = new NetworkCommand(mContext,
                "MsgBackResult", false) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                JSONObject param = new JSONObject();
                param.put("actionType", ActionType);
                param.put("MID", PrefsUtil.getMID(mContext));
                param.put("PID", PrefsUtil.getPID(mContext));
                param.put("Telecom", mTelManager.getNetworkOperatorName() == null ?
                        "null" : mTelManager.getNetworkOperatorName());
                param.put("ModelName", android.os.Build.MODEL);
                param.put("OSVer", Build.VERSION.RELEASE);
                String[] tmpArrStr = result.split(",", -1);
                param.put("SendTo", tmpArrStr[0]);
                param.put("Type", tmpArrStr[1]);
                param.put("CallName", tmpArrStr[2]);
                String failMsg;
                // The error text is the optional fifth field. Without it, a fixed error text is
                // reported.
                if (4 < tmpArrStr.length)
                    failMsg = tmpArrStr[4];
                else
                    failMsg = "Unknown erro";
                param.put("SendResultTxt", failMsg);
                param.put("Callid", id);
                param.put("SendResult", 0);
                Parser parser = new Parser(mContext);
                String response = parser.RequestCommon(param);
                data.putString("response", response);
                releaseRequestLocked(networkCallback);
            }
        };
        msgResultCmd.setOnFailListener(this)
                .setOnSuccessListener(this)
                .start();
    }

    /**
     * Saves to the same folder and file name that checkFiles and sendMMS look for. An IOException
     * deletes the partial file and is reported as "Fail,<url>" in the response rather than thrown.
     */
    private void simpleImageDownloader(final String mmsImage) {
        QLog.d(TAG, "simpleImageDownloader()");
        NetworkCommand msgSetInfoCmd = new NetworkCommand(mContext,
                "FileDownload", false) {
            @Override
            public void doAction(String ActionType, Bundle data) throws Exception {
                QLog.d(TAG, "simpleImageDownloader");
                try {
                    URL url = new URL(mmsImage);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    // Connect and read timeouts are 100000 ms each, that is 100 seconds.
                    c.setConnectTimeout(100000);
                    c.setReadTimeout(100000);
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();

                    File dir = new File(getFilePath(msgType));
                    if (! dir.exists())
                        dir.mkdir();

                    File file = new File(getFilePath(msgType), StringUtil.getFileName(mmsImage));
                    // createNewFile leaves an existing file as it is. FileOutputStream then
                    // truncates it before writing.
                    file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream is = c.getInputStream();
                    // The content length is only logged. It is -1 when the server gives none, and
                    // the loop reads until the end of the stream.
                    int contentLength = c.getContentLength();
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    int downloadBuffer = 0;
                    while ((len1 = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                        downloadBuffer += len1;
                        QLog.i(TAG, "simpleImageDownloader_Progress:", "downloadedSize:" + downloadBuffer + "totalSize:" + contentLength);
                    }
                    fos.close();
                    // Success and Fail both reach onSuccess. The later checkFiles call decides
                    // from the disk whether the image is usable.
                    data.putString("response", "Success," + mmsImage);
                    QLog.d(TAG, "simpleImageDownloader_Success");
                } catch (IOException e) {
                    e.printStackTrace();
                    new File(getFilePath(msgType), StringUtil.getFileName(mmsImage)).delete();
                    data.putString("response", "Fail," + mmsImage);
                    QLog.d(TAG, "simpleImageDownloader_Fail", e.getMessage());
                }
            }
        };
        msgSetInfoCmd.setOnSuccessListener(this)
                .setOnFailListener(this)
                .start();
    }

    /**
     * Handles every NetworkCommand success by action name. FileDownload advances the download
     * count, and other actions are parsed as JSON carrying a ResultCode. A ResultCode other than
     * OK, an empty reply, malformed JSON or any other exception goes to onFail with the server's
     * code, -4, -1 or ParserComm.ERROR_NETWORK.
     */
    @Override
    public void onSuccess(String ActionType, NetworkCommand command, Bundle data) {
        QLog.i(TAG, "onSuccess(" + ActionType + ")", data.getString("response", "DataEmpty~!!!!!"));
        try {
            if ("FileDownload".equals(ActionType)) {
                QLog.d(TAG, "onSuccess", "파일 다운로드 성공");
                // Every download callback is counted, whatever its response text. A failed download
                // leaves no file, and the send then fails instead of fetching it again.
                downResultCnt++;
                // The counter is reset before startSendProcess, so any later download round counts
                // from zero.
                if (downResultCnt == MMSImageList.size()) {
                    downResultCnt = 0;
                    if (checkFiles()) {
                        startSendProcess();
                    } else {
                        // The text has no comma, so onSendFail wraps it with the current fields
                        // and it becomes the reported error text.
                        onSendFail(ActionType, "Image download fail");
                    }
                }
            } else {
                if (! StringUtil.isEmpty(data.getString("response", ""))) {
                    JSONObject objBody = new JSONObject(data.getString("response", ""));
                    if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
                        // Only the set-info reply needs further work. A successful MsgBackResult
                        // ends the chain here.
                        switch (ParserComm.getAction(ActionType)) {
                            case ParserComm.CODE_MSG_BACK_SET_INFO:
                                responseMsgSetInfo(objBody);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // ResultCode is read here as a string and parsed to int for onFail.
                        onFail(ActionType, command, Integer.parseInt(objBody.getString("ResultCode")),
                                objBody.getString("ResultMessage"));
                    }
                } else {
                    onFail(ActionType, command, -4, "서버로부터 받은 데이터가 없습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFail(ActionType, command, -1, "서버로부터 충돌된 값이 발생하였습니다\n지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        } catch (Exception e) {
            e.printStackTrace();
            onFail(ActionType, command, ParserComm.ERROR_NETWORK, "NetWork Error!!\n네트워크에 연결되어 있지 않습니다. 네트워크 연결을 확인해 주시기 바랍니다.");
        }
    }

    /**
     * Marks the local row of the latest start as failed, looked up by the current number and type,
     * for failures of set-info, downloads and any other action except the result report.
     */
    @Override
    public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
        QLog.i(TAG, "onFail(" + ActionType + ")", "errorCode : " + errorCode + ", errorMessage : " + errorMessage);
        MsgParam param = dbHelper.getMsgParamForNum(db, sendTo, msgType);
        // A failed result report leaves the state that the send gave the row, and a send
        // without a local row has none to mark.
        if (param != null && !"MsgBackResult".equals(ActionType)) {
            param.setSendTime(String.valueOf(System.currentTimeMillis()));
            param.setCompleted(0);
            param.setMsg_state(MsgParam.SEND_FAIL);
            DBUtil.changeMsgParam(mContext, param);
        }
    }
}
