/*
 * Sends requests to a JSON HTTP API and returns each response body as a string. RequestCommon and
 * RequestMultipart are the public entry points, and they hand fixed-endpoint calls to sendPost and
 * sendMulti. Transport and JSON failures surface as exceptions, while a non-200 status gives an
 * empty or null result. errorCode is set only through setErrorCode, and getErrorMessage turns it
 * into a user-facing message. doDownload streams the file at mFileUrl into mSaveFileName and
 * reports size, progress and failure as Message objects sent to mHandler, so it reads those three
 * fields.
 */
package com.zalmenix.messageback.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class Parser {
        /**
         * Passed as the first argument to every QLog call so log lines can be grouped by class.
         */
        private String TAG = Parser.class.getSimpleName();
        /**
         * Message.what codes let the Handler that receives doDownload's messages tell a total-size
         * message from a progress message or a failure message.
         */
        private int WHAT_SUCCESS = 1;
        private int WHAT_FAIL = 2;
        private int WHAT_PROGRESS_MAX = 3;
        private int WHAT_PROGRESS = 4;

        private Context mContext = null;

        /**
         * getErrorMessage maps this code to text, and the code changes only through setErrorCode.
         */
        private int errorCode = 0;
        /**
         * Appended to the message text only when errorCode is ERROR_SERVER.
         */
        private int serverErrorCode = 0;

        private Handler mHandler = null;
        private String mFileUrl = null;
        private String mSaveFileName = null;

        private boolean ParserForLooking = false;


        /**
         * Multipart framing: each part opens with "--" + boundary + CRLF, and the body ends with
         * "--" + boundary + "--" + CRLF. The same boundary goes into the Content-Type header so
         * the server can split the parts.
         */
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*r*e*d*d*o*t*";

        /**
         * Upper limit on the chunk size sendMulti uses when it copies a file into the request.
         */
        int MaxBufferSize = 1024;

        public Parser(Context context)
        {
            mContext = context;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Codes that match no case, including the initial 0, give an empty string. Only the
         * ERROR_SERVER text includes serverErrorCode.
         */
        public String getErrorMessage()
        {
            String errorMsg = "";

            switch (errorCode) {
                case ParserComm.WRONG_REQUEST:
                    errorMsg = "요청 데이터에 오류가 있습니다. 다시 수정해 주세요";
                    break;
                case ParserComm.ERROR_PARSER:
                    errorMsg = "데이터 확인 중 오류가 발생하였습니다. 다시 시도해 주세요";
                    break;
                case ParserComm.ERROR_SERVER:
                    errorMsg = "서버에서 오류가 리턴되었습니다. [ErrorMsg]:" + serverErrorCode;
                    break;
                case ParserComm.ERROR_CONNECT:
                    errorMsg = "서버 연결이 원할하지 않습니다. 다시 시도해 주세요";
                    break;
                case ParserComm.ERROR_NETWORK:
                    errorMsg = "wifi에 연결해 주세요. \n콘텐츠 다운로드는 wifi가 연결되어야\n이용 가능합니다.";
                    break;
                default:
                    break;
            }

            return errorMsg;
        }

        /**
         * Posts sendData as a UTF-8 JSON body and joins the response lines with no separator, so a
         * body of "{" and "}" on two lines comes back as "{}". sendData must contain "actionType",
         * because org.json's getString throws JSONException for a missing key and the log lines
         * call it. A non-200 status returns "" rather than throwing.
         */
        private String sendPost(String url, JSONObject sendData) throws Exception {
            StringBuffer resData = new StringBuffer();
            QLog.d(TAG, "sendPost", "ActionType : " + sendData.getString("actionType") + ", 접속 시작 : " + url);

            URL connectUrl = new URL(url);

            HttpURLConnection connector = (HttpURLConnection) connectUrl.openConnection();
            // A connect or read that takes longer than 30 seconds throws SocketTimeoutException to
            // the caller.
            connector.setConnectTimeout(30000);
            connector.setReadTimeout(30000);
            connector.setRequestMethod("POST");

            connector.setRequestProperty("Cache-Control", "no-cache");
            connector.setRequestProperty("Content-Type", "application/json");
            connector.setRequestProperty("Accept", "application/json");

            connector.setDoOutput(true);
            connector.setDoInput(true);

            QLog.d(TAG, "sendPost", "ActionType : " + sendData.getString("actionType") + ", sendData : " + sendData.toString());

            // The body has to be written before getResponseCode, which completes the request and
            // blocks until the status line arrives.
            OutputStream os = connector.getOutputStream();
            os.write(sendData.toString().getBytes("UTF-8"));
            os.flush();
            os.close();

            int responseCode = connector.getResponseCode();

            QLog.d(TAG, "sendPost", "ActionType : " + sendData.getString("actionType") + ", ResponseCode : " + responseCode);

            if (HttpURLConnection.HTTP_OK == responseCode) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connector.getInputStream(), "UTF-8"));

                for (;;) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    resData.append(line);
                }

                reader.close();
                connector.disconnect();

                QLog.d(TAG, "sendPost", "ActionType : " + sendData.getString("actionType") + ", Response : " + resData.toString());

                return resData.toString();
            } else {
                connector.disconnect();
                return "";
            }
        }

        /**
         * Works like sendPost, but the connection uses the TLS socket factory from getSSLSettings.
         * The cast to HttpsURLConnection throws ClassCastException if the URL is not https.
         */
        private String sendPostHttps(String httpsUrl, JSONObject sendData) throws Exception {
            StringBuffer resData = new StringBuffer();

            QLog.d(TAG, "sendPostHttps", "ActionType : " + sendData.getString("actionType") + ", 접속 시작 : " + httpsUrl);

            URL connectUrl = new URL(httpsUrl);

            HttpsURLConnection connector = (HttpsURLConnection) connectUrl.openConnection();
            connector.setSSLSocketFactory(getSSLSettings());
            connector.setConnectTimeout(30000);
            connector.setReadTimeout(30000);
            connector.setRequestMethod("POST");

            connector.setRequestProperty("Cache-Control", "no-cache");
            connector.setRequestProperty("Content-Type", "application/json");
            connector.setRequestProperty("Accept", "application/json");

            connector.setDoOutput(true);
            connector.setDoInput(true);

            QLog.d(TAG, "sendPostHttps", "ActionType : " + sendData.getString("actionType") + ", sendData : " + sendData.toString());

            OutputStream os = connector.getOutputStream();
            os.write(sendData.toString().getBytes("UTF-8"));
            os.flush();
            os.close();

            int responseCode = connector.getResponseCode();

            QLog.d(TAG, "sendPostHttps", "ActionType : " + sendData.getString("actionType") + ", ResponseCode : " + responseCode);

            if (HttpURLConnection.HTTP_OK == responseCode) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connector.getInputStream(), "UTF-8"));

                for (;;) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    resData.append(line);
                }

                reader.close();
                connector.disconnect();

                QLog.d(TAG, "sendPostHttps", "ActionType : " + sendData.getString("actionType") + ", Response : " + resData.toString());

                return resData.toString();
            } else {
                connector.disconnect();
                return "";
            }
        }

        /**
         * Builds a socket factory whose only trust anchor is the certificate read from
         * "load-der.crt", a path resolved against the process working directory. A missing file
         * throws FileNotFoundException, and bytes that are not a certificate make
         * generateCertificate throw CertificateException.
         */
        private SSLSocketFactory getSSLSettings() throws Exception {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(new FileInputStream("load-der.crt"));
            Certificate ca;

            ca = cf.generateCertificate(caInput);
            QLog.d(TAG, "sendPostHttps", "subjectDN : " + ((X509Certificate) ca).getSubjectDN());

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore, so the single "ca" entry added next is
            // the only certificate the trust manager accepts.
            keyStore.load(null, null);

            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);

            return sslContext.getSocketFactory();
        }


        /**
         * Unlike the POST helpers, a non-200 status here returns null, so callers have to
         * null-check instead of testing for "".
         */
        private String sendGet(String url) throws Exception {
            StringBuffer resData = new StringBuffer();

            QLog.d(TAG, "sendPost", "접속 시작 : " + url);

            URL connectUrl = new URL(url);

            HttpURLConnection connector = (HttpURLConnection) connectUrl.openConnection();
            connector.setConnectTimeout(30000);
            connector.setReadTimeout(30000);
            connector.setRequestMethod("GET");

            connector.setRequestProperty("Cache-Control", "no-cache");
            connector.setRequestProperty("Content-Type", "application/json");
            connector.setRequestProperty("Accept", "application/json");

            // A GET carries no request body, so output stays disabled and getResponseCode sends
            // the request straight away.
            connector.setDoOutput(false);
            connector.setDoInput(true);

            int responseCode = connector.getResponseCode();

            QLog.d(TAG, "sendPost", "ResponseCode : " + responseCode);

            if (HttpURLConnection.HTTP_OK == responseCode) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connector.getInputStream(), "UTF-8"));

                for (;;) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    resData.append(line);
                }

                reader.close();
                connector.disconnect();

                QLog.d(TAG, "sendPost", "ActionType : Response : " + resData.toString());

                return resData.toString();
            } else {
                connector.disconnect();
                return null;
            }
        }

        /**
         * Returns mFileUrl only when the final status is 200, and "" otherwise. The bytes are read
         * through url.openStream(), which opens its own connection, while urlConnection supplies
         * the length and the status code. On any exception it sends WHAT_FAIL with the URL in obj
         * and returns "".
         */
        private String doDownload()
        {
            URL url = null;
            HttpURLConnection urlConnection = null;

            String RequestResult= "";

            InputStream input = null;
            OutputStream output = null;

            Message msg;

            try
            {
                url = new URL(mFileUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                urlConnection.setConnectTimeout(10000);

                // 서버에서 전송받을 데이터의 크기를 가져옴
                int MaximumLength = urlConnection.getContentLength();

                msg = new Message();
                msg.what = WHAT_PROGRESS_MAX;
                msg.arg1 = MaximumLength;
                mHandler.sendMessage(msg);

                // 스트림으로 읽어옴
                input = new BufferedInputStream(url.openStream());
                // 받을 파일의 경로 및 이름
                output = new FileOutputStream(mSaveFileName);

                byte buf[] = new byte[1024];
                int downloadLength = 0;

                // If reads return 1024, 1024 and 452 bytes, the progress messages carry the
                // running totals 1024, 2048 and 2500, and the next read returns -1 to end the
                // loop.
                for(;;)
                {
                    // input으로 읽기 시작
                    int numread = input.read(buf);
                    if (numread == -1)
                        break;

                    downloadLength += numread;

                    // 읽은 만큼 파일에 쓰기 시작
                    output.write(buf, 0, numread);

                    msg = new Message();
                    msg.what = WHAT_PROGRESS;
                    msg.arg1 = downloadLength;
                    mHandler.sendMessage(msg);
                }

                // 플러쉬
                output.flush();

                // The status is checked only after the whole body has been written to the file, so
                // the file exists before the result is decided.
                int responseCode = urlConnection.getResponseCode();

                if (HttpURLConnection.HTTP_OK == responseCode)
                {
                    RequestResult = mFileUrl;
                }
            }
            catch (Exception e)
            {
                msg = new Message();
                msg.what = WHAT_FAIL;
                msg.obj = mFileUrl;
                mHandler.sendMessage(msg);
            }
            finally
            {
                // 닫아주면 된다.
                if(output != null)
                {
                    try{output.close(); }catch(Exception e){};
                }
                if(input != null)
                {
                    try{input.close(); }catch(Exception e){};
                }
            }

            return RequestResult;
        }

        /**
         * The body has a "JsonForm" part holding sendData, then one part for each non-empty path,
         * named UploadImage[i+1] after the path's list index. Skipped entries leave gaps, so
         * ["a.jpg","","b.jpg"] sends UploadImage[1] and UploadImage[3]. Response lines are joined
         * with "\n", each line followed by one, unlike sendPost. A non-200 status returns "".
         */
        public String sendMulti(String urlAddress, ArrayList<String> files, JSONObject sendData)  throws Exception
        {
            String response     = "";
            HttpURLConnection httpUrlConnection = null;

            URL url;

            url = new URL(urlAddress);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setReadTimeout(30000);
            httpUrlConnection.setConnectTimeout(30000);
            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());

            StringBuilder textParams = new StringBuilder();

            textParams.append(twoHyphens + boundary + lineEnd);
            textParams.append("Content-Disposition: form-data; name=\"");
            textParams.append("JsonForm\"");
            textParams.append(lineEnd + lineEnd);
            textParams.append(sendData.toString());
            textParams.append(lineEnd);
            textParams.append(twoHyphens + boundary + lineEnd);

            QLog.d(TAG, "sendMulti", textParams.toString());
            dos.write(textParams.toString().getBytes("UTF-8"));

            for(int i = 0 ; i < files.size() ; i++) {
                if(!StringUtil.isEmpty(files.get(i))) {
                    // The filename sent to the server is whatever StringUtil.getFileName returns
                    // for the path, with every space removed.
                    String attachName = StringUtil.getFileName(files.get(i)).replaceAll(" ",
                            "");

                    StringBuilder fileInfo = new StringBuilder();
                    fileInfo.append(twoHyphens + boundary + lineEnd);
                    fileInfo.append("Content-Disposition: form-data; name=\"UploadImage[" +
                            (i + 1) + "]\";filename=\"" +
                            attachName + "\"" + lineEnd);
                    fileInfo.append(lineEnd);

                    QLog.d(TAG, "sendMulti", fileInfo.toString());
                    dos.write(fileInfo.toString().getBytes("UTF-8"));

                    FileInputStream fileInputStream = new FileInputStream(files.get(i));

                    // The chunk size is min(available, 1024) and is worked out again after each
                    // read. For a 2500-byte file the chunks are 1024, 1024 and 452. Then available
                    // drops to 0, read(buffer, 0, 0) returns 0 and the loop ends. An empty file
                    // writes no bytes.
                    int byteAvailable = fileInputStream.available();
                    int bufferSize = Math.min(byteAvailable, MaxBufferSize);

                    int totalSendSize = 0;

                    byte[] buffer = new byte[bufferSize];
                    QLog.d(TAG, "sendMulti", "Stream Start");

                    while ((fileInputStream.read(buffer, 0, bufferSize)) > 0) {
                        dos.write(buffer, 0, bufferSize);
                        totalSendSize += bufferSize;
                        byteAvailable = fileInputStream.available();
                        bufferSize = Math.min(byteAvailable, MaxBufferSize);
                    }
                    // CRLF ends the file's data so the next boundary line starts on a fresh line.
                    dos.writeBytes(lineEnd);
                    fileInputStream.close();
                }
            }

            QLog.d(TAG, twoHyphens + boundary + twoHyphens + lineEnd);
            // The closing delimiter carries a trailing "--", which marks the end of the multipart
            // body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();
            dos.close();
            // Closing the stream first completes the request body, and getResponseCode then waits
            // for the server's reply.
            int responseCode = httpUrlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                QLog.d(TAG, "sendMulti", "HttpURLConnection.HTTP_OK");

                InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                // With no charset given, InputStreamReader decodes with the platform default,
                // which is UTF-8 on Android.
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();
                response = stringBuilder.toString();
                QLog.d(TAG, "sendMulti", "response : " + response);

            }
            else
            {

                QLog.d(TAG, "sendMulti", "HttpURLConnection.HTTP_FAIL : " + responseCode);
            }

            return response;
        }


        /**
         * Sends params over plain HTTP to the fixed endpoint through sendPost, so params needs an
         * "actionType" key, and a non-200 reply gives "".
         */
        public String RequestCommon(JSONObject params) throws Exception {
            String response = "";

            response = sendPost("http://api.example/api/index.php", params);

            return response;
        }

        /**
         * Uploads through sendMulti to the same fixed endpoint that RequestCommon uses, with
         * params as the JsonForm part and files as the upload parts.
         */
        public String RequestMultipart(String actionType, ArrayList<String> files, JSONObject params) throws Exception {
            String response = "";

            response = sendMulti("http://api.example/api/index.php", files, params);

            return response;
        }
    }
