/*
 * Robolectric tests of SendMsg.sendMMSMessage against the MMS centre held in the server's mmsc
 * field. send() sets the network operator code, fills a SendParam with fixed recipient data and
 * runs the send. It then drains the main looper and returns the one Message the handler got. Each
 * test checks that reply's what and obj and, on success, what the centre recorded.
 */
package com.zalmenix.messageback.mms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zalmenix.messageback.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AppServer;
import standin.Mmsc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendMsgTest {

    /**
     * JUnit makes a new instance for each test, so the list starts empty. The last test sends
     * twice and clears it in between because send() expects exactly one reply.
     */
    private final List<Message> results = new ArrayList<>();

    private Message send(String operator, String text, String... pictures) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the operator code changes between sends. Sends with 45005, 45006 and 45008 reach
        // the centre, while a send with 31026 is reported as a failure.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
        SendParam param = new SendParam();
        param.setCallBackNo("01012345678");
        param.setPhoneNo("01099998888");
        param.setType("2");
        param.setCallName("Lee");
        param.setServerId("77");
        param.setMessage(text);
        for (String picture : pictures) {
            param.addImgList(picture);
        }
        new SendMsg(app).sendMMSMessage(param, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The copy is needed because the looper recycles a message once handleMessage
                // returns, which would blank the stored one.
                results.add(Message.obtain(msg));
            }
        });
        // This runs every task queued on the main looper, so the reply must have been posted by
        // the time idle returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void aTextAndAPictureReachTheCarriersMmsCentre() throws Exception {
        AppServer server = AppRun.server(true);
        File picture = new File("stubs/server/data/pic_missed.png");
        File tiff = File.createTempFile("scan", ".tiff");
        // This is an eight-byte file with a .tiff name; the checks below expect it to be sent as
        // image/tiff with all eight bytes.
        Files.write(tiff.toPath(), new byte[]{'I', 'I', 42, 0, 8, 0, 0, 0});
        Message result = send("45005", "지금은 전화를 받을 수 없습니다. 곧 연락드리겠습니다.", picture.getAbsolutePath(), tiff.getAbsolutePath());
        assertEquals(1, result.what);
        // On success, obj joins the phone number, type, name and server id with commas, in that
        // order.
        assertEquals("01099998888,2,Lee,77", result.obj);

        Mmsc.Received sent = server.mmsc.received.get(0);
        assertEquals("01099998888/TYPE=PLMN", sent.to.get(0));
        // Here the subject is the message cut to its first 20 characters; the six-letter "Thanks"
        // in the next test is kept whole.
        assertEquals("지금은 전화를 받을 수 없습니다. 곧", sent.subject);
        // Parts follow the order in which the pictures were added, with the full text last as
        // UTF-8 text/plain.
        assertEquals("image/png", sent.parts.get(0).contentType);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), sent.parts.get(0).data);
        assertEquals("image/tiff", sent.parts.get(1).contentType);
        assertEquals(8, sent.parts.get(1).data.length);
        assertEquals("text/plain", sent.parts.get(2).contentType);
        assertEquals("지금은 전화를 받을 수 없습니다. 곧 연락드리겠습니다.", new String(sent.parts.get(2).data, "UTF-8"));
    }

    @Test
    public void aTextAloneIsSentToo() throws Exception {
        AppServer server = AppRun.server(true);
        assertEquals(1, send("45008", "Thanks").what);
        Mmsc.Received sent = server.mmsc.received.get(0);
        assertEquals("Thanks", sent.subject);
        assertEquals(1, sent.parts.size());
        assertEquals("text/plain", sent.parts.get(0).contentType);
    }

    @Test
    public void anUnlistedOperatorOrARefusingCentreReportsTheFailure() throws Exception {
        AppServer server = AppRun.server(true);
        Message unlisted = send("31026", "Thanks");
        assertEquals(2, unlisted.what);
        // A failure keeps the same four fields and adds a comma and a reason, which this case
        // leaves open.
        assertTrue(String.valueOf(unlisted.obj), String.valueOf(unlisted.obj).startsWith("01099998888,2,Lee,77,"));

        results.clear();
        // When the centre refuses, its reason text becomes the last field of obj and nothing is
        // recorded as received.
        server.mmsc.refuseAll = true;
        Message refused = send("45006", "Thanks");
        assertEquals(2, refused.what);
        assertEquals("01099998888,2,Lee,77,Service Unavailable", refused.obj);
        assertTrue(server.mmsc.received.isEmpty());
    }
}
