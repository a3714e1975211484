/*
 * Encodes the message given to setMMMessage and posts it to the MMS centre URL of the APN given to
 * setApn, then copies the reply's status and headers into a CustomMMResponse. Both setters must
 * run before send.
 */
package com.zalmenix.messageback.mms;

import android.content.Context;

import com.tallaren.mms.APN;
import com.tallaren.mms.MMMessage;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.utils.StringUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Posts an encoded MMS to the APN's MMS centre, through the APN's proxy when it names one.
 */
public class CustomMMSender {
    private Context mContext;
    private APN mApn;
    private MMMessage mMessage;

    public CustomMMSender(Context context) {
        mContext = context;
    }

    public void setApn(APN apn) {
        mApn = apn;
    }

    public void setMMMessage(MMMessage message) {
        mMessage = message;
    }

    public CustomMMResponse send() throws Exception {
        byte[] pdu = mMessage.encode();
        URL url = new URL(mApn.getMmsc());
        HttpURLConnection connection;
        if (StringUtil.isEmpty(mApn.getProxy())) {
            connection = (HttpURLConnection) url.openConnection();
        } else {
            // A proxy with no port set (0) falls back to 80, so a proxy with port 0 is reached at
            // port 80 on its host.
            int port = mApn.getPort() == 0 ? 80 : mApn.getPort();
            connection = (HttpURLConnection) url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mApn.getProxy(), port)));
        }
        connection.setConnectTimeout(Constract.Http_Response_Timeout);
        connection.setReadTimeout(Constract.Http_Read_Timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
        connection.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
        // Fixed-length mode sends a Content-Length equal to the PDU size and streams the body
        // rather than buffering it; it has to be set before getOutputStream is called.
        connection.setFixedLengthStreamingMode(pdu.length);
        OutputStream os = connection.getOutputStream();
        os.write(pdu);
        os.close();

        CustomMMResponse response = new CustomMMResponse();
        // Reading the code waits for the centre's reply, and an I/O failure here propagates out of
        // send.
        response.setResponseCode(connection.getResponseCode());
        response.setResponseMessage(connection.getResponseMessage() == null ? "" : connection.getResponseMessage());
        // Only the first value of each header is kept, and the status-line entry, whose key is
        // null, is skipped.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        connection.disconnect();
        return response;
    }
}
