/*
 * Sends one text message either as SMS through SmsManager or as MMS through the MMS helper
 * classes, and reports each outcome as a Message to the caller's Handler. The SMS path registers a
 * one-shot receiver for the send-status broadcast and returns at once. The MMS path builds an
 * MMMessage from setMessage headers and addContents parts, sends it with CustomMMSender on the
 * calling thread, and posts a result based on the HTTP response. Both paths use MessageCommand's
 * what values, so a MessageCommand Handler can route their results, and every call overwrites the
 * shared mHandler and errorMessage fields.
 */
package com.zalmenix.messageback.mms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;
import com.tallaren.mms.APN;
import com.tallaren.mms.ApnHelper;
import com.tallaren.mms.MMContent;
import com.tallaren.mms.MMMessage;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class SendMsg {
    public final String TAG = SendMsg.class.getSimpleName();
    
    public Context mContext;

    /**
     * Reloaded from the APN resource on every MMS send.
     */
    public List<APN> mApnList;
    /**
     * Holds the last Message posted by either send path; each new result replaces it.
     */
    public Message errorMessage;

    /**
     * Recreated for each MMS send; it collects the CONTENT-TYPE header text that gets logged.
     */
    public StringBuffer information;

    public Handler mHandler;

    public SendMsg(Context context) {
        this.mContext = context;
    }

    /**
     * Returns this for chaining; the actual result arrives later through the broadcast receiver,
     * not through the return value.
     */
    public SendMsg sendSMSMessage(SendParam param, final Handler handler) {
        this.mHandler = handler;

        // Each send has its own action, so its status reaches only its own receiver and handler.
        String SENT = "SMS_SENT_ACTION_" + System.nanoTime();

        // Request code 0 and flags 0 repeat on every call, but the differing action string keeps
        // each PendingIntent distinct.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
                new Intent(SENT), 0);

        // Answers the first status broadcast for this action by mapping the result code to
        // WHAT_SUCCESS or WHAT_FAIL, with an obj naming the code; an unlisted code 7, for example,
        // gives "SmsManager.RESULT_ERROR 7".
        mContext.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Each result posts one message, then unregisters the receiver.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        errorMessage = new Message();
                        errorMessage.obj = "SmsManager.RESULT_OK";
                        errorMessage.what = MessageCommand.WHAT_SUCCESS;
                        handler.sendMessage(errorMessage);
                        mContext.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        errorMessage = new Message();
                        errorMessage.obj = "SmsManager.RESULT_ERROR_GENERIC_FAILURE";
                        errorMessage.what = MessageCommand.WHAT_FAIL;
                        handler.sendMessage(errorMessage);
                        mContext.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        errorMessage = new Message();
                        errorMessage.obj = "SmsManager.RESULT_ERROR_RADIO_OFF";
                        errorMessage.what = MessageCommand.WHAT_FAIL;
                        handler.sendMessage(errorMessage);
                        mContext.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        errorMessage = new Message();
                        errorMessage.obj = "SmsManager.RESULT_ERROR_NULL_PDU";
                        errorMessage.what = MessageCommand.WHAT_FAIL;
                        handler.sendMessage(errorMessage);
                        mContext.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        errorMessage = new Message();
                        errorMessage.obj = "SmsManager.RESULT_ERROR_NO_SERVICE";
                        errorMessage.what = MessageCommand.WHAT_FAIL;
                        handler.sendMessage(errorMessage);
                        mContext.unregisterReceiver(this);
                        break;
                    default:
                        errorMessage = new Message();
                        errorMessage.obj = "SmsManager.RESULT_ERROR " + getResultCode();
                        errorMessage.what = MessageCommand.WHAT_FAIL;
                        handler.sendMessage(errorMessage);
                        mContext.unregisterReceiver(this);
                        break;
                }
            }
        }, new IntentFilter(SENT));

        SmsManager smsMgr = SmsManager.getDefault();
        // A null service-center address uses the default one, and the null delivery intent means
        // only the sent status is reported, not delivery.
        smsMgr.sendTextMessage(param.getPhoneNo(), null, param.getMessage(), sentPI, null);

        return this;
    }


    /**
     * Reads APN entries from the bundled apn XML resource; sendMMSMessage uses only the first
     * entry.
     */
    private List<APN> checkAPN() throws Exception {
        return new ApnHelper(mContext).loadApn(R.xml.apn);
    }

    private void setMessage(MMMessage mmMessage, SendParam param) {

        // 제목 임의로 입력 (필수 사항)
        int len = Math.min(param.getMessage().length(), 20);
        // The subject is the first 20 characters of the message, trimmed, so "Hello world, this is
        // a test" gives "Hello world, this is" and shorter messages are used whole. A null message
        // throws here, and sendMMSMessage reports that as WHAT_FAIL.
        String subject = param.getMessage().substring(0, len).trim();

	    /*
		 * MM_version_field = short-integer MM_message_type_value是frames
		 * Transaction-ID Message-version Message-type To ( Bcc / Cc / From /
		 * Message-class / Date / Priority / Read-reply MM-state / Subject / ) x
		 * Content MM_version_field
		 */
        mmMessage.setVersion((byte) 0x90); // MM 1.0

        // MM_message_type_value是 frames
        // 수신된 메시지를 전달하는 전송 트랜잭션을 요청함을 나타내는 메시지 타입
        mmMessage.setMessageType((byte) 0x80);

        /*
		 * Transaction-ID = "X-Mms-Transaction-ID":
		 * text-string
		 */
        mmMessage.setTransactionId("0000000000"); // 변경안해도 됨 (필수 사항)

	    /*
		 * Date = "Date" ":" date-value “Date”필드는 메시지가 전송된 시간과 날짜를 전달한다
		 */
        mmMessage.setDate(new Date(System.currentTimeMillis()));

	    /*
		 * From = "From" ":" ( "/:type=" PLMN / "/:type=" IPv4 / "/:type=" IPv6
		 * / "/:type=" E-mail / address-present-token encoded-string-value /
		 * address-not-present-token ) 메시지의 발신자의 주소를 지정하는데 사용됨 (필수 사항) PLMN:Public
		 * land mobile network
		 */
        mmMessage.setFrom(String.format("%s/TYPE=PLMN", param.getCallBackNo())); // 변경안해도 됨
        // From above and To below both use the number/TYPE=PLMN form, e.g. 123 becomes
        // 123/TYPE=PLMN.
        QLog.i(TAG, "setMessage()","getCallbackNo(): " + param.getCallBackNo() + ", getPhoneNo() : " + param.getPhoneNo());

        // massage to
        mmMessage.addToAddress(String.format("%s/TYPE=PLMN", param.getPhoneNo())); // 변경안해도 됨 (필수 사항)

	    /*
		 * Delivery-Report = "X-Mms-Delivery-Report" ":" ( Yes | No ) Default
		 * Value : No 수신자의 MMSC가 수신자의 응답으로 메시지가 전달되었다는 것을 알려줘야한다.
		 */
        mmMessage.setDeliveryReport(false);

        /*
		 * Read-Reply = "X-Mms-Read-Report" ":" Default Value : No yes면
		 * read-report pdu 제공
		 */

        mmMessage.setReadReply(false);

	    /*
		 * 단말에서 처리될 form에 따라 발신자 정보가 포함되어 있는 form
		 * 
		 * SenderVisibility = "X-Mms-Sender-Visibility" ":" ( Hide / Show /
		 * Default ) Hide를 설정하면, MMSC는 발신자의 client에 대한 정보를 수신자에게 전달해서는 안된다
		 */
        mmMessage.setSenderVisibility((byte) 0x81);

	    /*
		 * Subject = "Subject" ":" "Subject"필드를 이용하여 MMS 메시지의 제목을 알려줄 수 있다.
		 */
        mmMessage.setSubject(subject);

	    /*
		 * Message-Class = "X-Mms-Message-Class" ":" ( Personal / Advertisement
		 * / Informational / Auto ) 메시지의 목적을 나타낸다.
		 */
        mmMessage.setMessageClass((byte) 0x80);

	    /*
		 * Priority = "X-Mms-Priority" ":" ( Low / Normal / High ) 메시지의 중요도를
		 * 나타낸다.
		 */
        mmMessage.setPriority((byte) 0x81);

        // The multipart type matches addContents, which adds each image and the text as separate
        // parts.
        mmMessage.setContentType("application/vnd.wap.multipart.mixed");

    }

    /**
     * Adds one part per non-empty image path, then the text, numbering Content-IDs in that order:
     * two images and a text give <0>, <1> and <2>. Skipped empty paths use up no number, and any
     * read error propagates to sendMMSMessage.
     */
    private void addContents(MMMessage mmMessage, SendParam param) throws Exception {
        int id = 0;
        byte[] buf = null;
        // add file
        for (String fileName : param.getImgList()) {
            if (StringUtil.isEmpty(fileName)) {
                continue;
            }
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(fileName);
                buf = new byte[fin.available()];
                fin.read(buf);

                MMContent con = new MMContent();
                con.setContent(buf, 0, buf.length);
                con.setContentId(String.format("<%d>", id++)); // 변경안해도 됨(필수 사항)
                // The MIME type follows the file extension, compared case-insensitively; anything
                // other than jpg, jpeg, png, tiff or gif falls back to image/jpeg.
                if ("jpg".equalsIgnoreCase(StringUtil.getFileType(fileName))
                        || "jpeg".equalsIgnoreCase(StringUtil.getFileType(fileName))) {
                    con.setType("image/jpeg");
                } else if ("png".equalsIgnoreCase(StringUtil.getFileType(fileName))) {
                    con.setType("image/png");
                } else if ("tiff".equalsIgnoreCase(StringUtil.getFileType(fileName))) {
                    con.setType("image/tiff");
                } else if ("gif".equalsIgnoreCase(StringUtil.getFileType(fileName))) {
                    con.setType("image/gif");
                } else {
                    con.setType("image/jpeg");
                }

                mmMessage.addContent(con);
            } finally {
                // Closes the stream even when reading the file or building the part fails.
                if (fin != null) {
                    fin.close();
                }
            }
        }

        // add message contents to the text body.
        if(!StringUtil.isEmpty(param.getMessage())) {
            // getBytes() encodes with the platform default charset; an empty or missing message
            // adds no text part.
            buf = param.getMessage().getBytes();

            MMContent con = new MMContent();
            con.setContent(buf, 0, buf.length);
            con.setContentId(String.format("<%d>", id++)); // 변경안해도 됨 (필수 사항)
            con.setType("text/plain"); // 변경안해도 됨 (필수 사항)
            mmMessage.addContent(con);
        }
    }

    /**
     * Public fields set by callers; checkcConsecutively reads the message list through them.
     */
    public SQLiteDatabase db;
    public DataBaseHelper dbHelper;

    public boolean checkcConsecutively(String recievePhoneNo) {
        dbHelper.getMsgList(db);

        boolean isConsecutively = false;

        return isConsecutively;
    }

    /**
     * Runs the whole MMS send on the calling thread and blocks until mmSender.send() returns. Each
     * outcome posts one message to mHandler. If an exception occurs before the send, the empty
     * CustomMMResponse created below is returned.
     */
    public CustomMMResponse sendMMSMessage(SendParam param, Handler mHandler) {
        this.mHandler = mHandler;
        information = new StringBuffer();
        String msgType = param.getType();
        String recievePhoneNo = param.getPhoneNo();
        String callName = param.getCallName();
        String serverId = param.getServerId();
        CustomMMResponse response = new CustomMMResponse();

        try {
            mApnList = checkAPN();
            MMMessage messages = new MMMessage();
            // set mms message
            setMessage(messages, param);
            // add file and message
            addContents(messages, param);
            CustomMMSender mmSender = new CustomMMSender(mContext);
            // send mm
            mmSender.setApn(mApnList.get(0)); // apn select
            mmSender.setMMMessage(messages);
            response = mmSender.send();

            // Only the CONTENT-TYPE header is appended to information and logged; other headers
            // are read and dropped.
            Enumeration e = response.getHeadersList();

            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = response.getHeaderValue(key);
                if (key.equals("CONTENT-TYPE")) {
                    information.append("key : " + value);
                    QLog.d(TAG, information.toString());
                }
            }

            // HTTP 200 posts WHAT_SUCCESS with obj "phone,type,callName,serverId", e.g.
            // "123,MMS,A,9". Any other code posts WHAT_FAIL with the response message appended as
            // a fifth field.
            if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                errorMessage = new Message();
                errorMessage.obj = recievePhoneNo+","+msgType+","+callName+","+serverId;
                QLog.d("SendMsg", errorMessage.obj.toString());
                errorMessage.what = MessageCommand.WHAT_SUCCESS;
                mHandler.sendMessage(errorMessage);

            } else {
                errorMessage = new Message();
                errorMessage.obj = recievePhoneNo+","+msgType+","+callName+","+serverId +","+ response.getResponseMessage();
                errorMessage.what = MessageCommand.WHAT_FAIL;
                mHandler.sendMessage(errorMessage);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = new Message();
            errorMessage.obj = recievePhoneNo+","+msgType+","+callName+","+serverId +","+ ex.getMessage();
            errorMessage.what = MessageCommand.WHAT_FAIL;
            mHandler.sendMessage(errorMessage);

        }
        return response;
    }

}
