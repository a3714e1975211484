/*
 * The MMS centre's part of the server stand-in (AppServer hands it every request whose host is
 * not the API's), since the carriers' MMS centres can't be had here. It reads an m-send-req of
 * the WAP/OMA MMS encapsulation, keeps what it carried (To, Subject, each part's type and size)
 * for a run to read, and answers an m-send-conf with status Ok; anything else answers 400.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Mmsc {

    public static class Answer {
        public final int status;
        public final byte[] body;

        Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    public static class Part {
        public final String contentType;
        public final byte[] data;

        Part(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static class Received {
        public final List<String> to = new ArrayList<>();
        public String subject;
        public final List<Part> parts = new ArrayList<>();
    }

    public final List<Received> received = new ArrayList<>();
    /** Set by a run to see the centre turn every message away (503). */
    public volatile boolean refuseAll;
    private int nextId = 1;

    public synchronized Answer receive(String contentType, byte[] body) {
        if (refuseAll) {
            return new Answer(503, new byte[0]);
        }
        if (!"application/vnd.wap.mms-message".equals(contentType)) {
            return new Answer(400, new byte[0]);
        }
        try {
            Reader in = new Reader(body);
            if (in.next() != 0x8C || in.next() != 0x80) {
                return new Answer(400, new byte[0]);
            }
            Received message = new Received();
            String transactionId = "";
            for (int field = 0x8C; field != 0x84; ) {
                field = in.next();
                if (field == 0x98) {
                    transactionId = in.text();
                } else if (field == 0x97) {
                    message.to.add(in.encodedString());
                } else if (field == 0x96) {
                    message.subject = in.encodedString();
                } else if (field != 0x84) {
                    in.skipValue();
                }
            }
            in.contentType();
            long entries = in.uintvar();
            for (long i = 0; i < entries; i++) {
                int headersLength = (int) in.uintvar();
                int dataLength = (int) in.uintvar();
                int headersEnd = in.at + headersLength;
                String type = in.contentType();
                in.at = headersEnd;
                message.parts.add(new Part(type, in.bytes(dataLength)));
            }
            received.add(message);

            ByteArrayOutputStream conf = new ByteArrayOutputStream();
            conf.write(0x8C);
            conf.write(0x81); // m-send-conf
            conf.write(0x98);
            writeText(conf, transactionId);
            conf.write(0x8D);
            conf.write(0x90);
            conf.write(0x92); // X-Mms-Response-Status: Ok
            conf.write(0x80);
            conf.write(0x8B); // Message-ID
            writeText(conf, "msg" + (nextId++));
            return new Answer(200, conf.toByteArray());
        } catch (RuntimeException e) {
            return new Answer(400, new byte[0]);
        }
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    /** Reads the encapsulation's value kinds. */
    private static class Reader {
        private final byte[] data;
        int at;

        Reader(byte[] data) {
            this.data = data;
        }

        int next() {
            if (at >= data.length) {
                throw new IllegalArgumentException("truncated");
            }
            return data[at++] & 0xFF;
        }

        byte[] bytes(int length) {
            if (at + length > data.length) {
                throw new IllegalArgumentException("truncated");
            }
            byte[] out = new byte[length];
            System.arraycopy(data, at, out, 0, length);
            at += length;
            return out;
        }

        long uintvar() {
            long value = 0;
            int b;
            do {
                b = next();
                value = (value << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
            return value;
        }

        int valueLength() {
            int b = next();
            return b == 31 ? (int) uintvar() : b;
        }

        String text() {
            int start = at;
            while (next() != 0) {
            }
            int from = (data[start] & 0xFF) == 0x7F ? start + 1 : start;
            return new String(data, from, at - 1 - from, StandardCharsets.UTF_8);
        }

        String encodedString() {
            if ((data[at] & 0xFF) <= 31) {
                int end = valueLength() + at;
                // The charset value is skipped and the text is always read as UTF-8, whereas the
                // MMS encapsulation lets an encoded string name another charset that a real MMS
                // centre would honour.
                next(); // charset
                String text = text();
                at = end;
                return text;
            }
            return text();
        }

        /** Skips one header value: a short integer, a text string or a length-prefixed value. */
        void skipValue() {
            int b = data[at] & 0xFF;
            if (b >= 0x80) {
                at++;
            } else if (b >= 32) {
                text();
            } else {
                int length = valueLength();
                at += length;
            }
        }

        String contentType() {
            int b = data[at] & 0xFF;
            if (b >= 0x80) {
                at++;
                return name(b & 0x7F);
            }
            if (b >= 32) {
                return text();
            }
            int end = valueLength() + at;
            String type = (data[at] & 0xFF) >= 0x80 ? name(next() & 0x7F) : text();
            // Content-type parameters inside this value length, such as a multipart's start or
            // type, are dropped here rather than read.
            at = end;
            return type;
        }

        private static String name(int code) {
            switch (code) {
                case 0x03: return "text/plain";
                case 0x1D: return "image/gif";
                case 0x1E: return "image/jpeg";
                case 0x20: return "image/png";
                case 0x1F: return "image/tiff";
                case 0x23: return "application/vnd.wap.multipart.mixed";
                case 0x33: return "application/vnd.wap.multipart.related";
                // Only seven well-known WSP content-type codes are named; any other assigned code
                // comes back as its hex form instead of the media type the WSP table gives it.
                default: return "0x" + Integer.toHexString(code);
            }
        }
    }
}
