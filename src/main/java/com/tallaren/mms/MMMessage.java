/*
 * Builds an MMS send request through setters and turns it into bytes with encode, which writes the
 * headers in a fixed order and then the parts. Small static writers share the encoding: textBytes
 * makes null-terminated strings, writeUintvar and writeValueLength write lengths, and
 * writeContentType and writeEncodedString build on them. Setters do no checking, and their values
 * are read only when encode runs. Each call to encode fills a fresh buffer.
 */
package com.tallaren.mms;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

/**
 * An MMS m-send-req and its binary form, the WAP/OMA MMS encapsulation: the header fields, then a
 * WSP multipart body with one entry per MMContent.
 */
public class MMMessage {
    // Header field codes (short-integer form)
    private static final int MESSAGE_TYPE = 0x8C, TRANSACTION_ID = 0x98, MMS_VERSION = 0x8D, DATE = 0x85,
            FROM = 0x89, TO = 0x97, SUBJECT = 0x96, MESSAGE_CLASS = 0x8A, PRIORITY = 0x8F,
            DELIVERY_REPORT = 0x86, READ_REPORT = 0x90, SENDER_VISIBILITY = 0x94, CONTENT_TYPE = 0x84;
    /**
     * YES and NO are the report flag values, ADDRESS_PRESENT is the token before a From address,
     * and UTF_8 is the charset code written ahead of UTF-8 text.
     */
    private static final int YES = 0x80, NO = 0x81, ADDRESS_PRESENT = 0x80, UTF_8 = 0xEA;
    /** Well-known content types (WSP assigned numbers) and their codes. */
    static final String[] CONTENT_TYPES = {"text/plain", "image/gif", "image/jpeg", "image/png", "image/tiff",
            "application/vnd.wap.multipart.mixed", "application/vnd.wap.multipart.related"};
    /**
     * Parallel to CONTENT_TYPES: entry i is the code for type i, so both arrays must grow
     * together. writeContentType sets the top bit when writing, so image/jpeg, code 0x1E, goes out
     * as 0x9E.
     */
    static final int[] CONTENT_TYPE_CODES = {0x03, 0x1D, 0x1E, 0x20, 0x1F, 0x23, 0x33};

    /**
     * version, messageType, senderVisibility, messageClass and priority are written as single raw
     * bytes. ByteArrayOutputStream.write keeps the low eight bits, so a negative byte such as
     * (byte) 0x80 still comes out as 0x80.
     */
    private byte version;
    private byte messageType;
    private String transactionId = "";
    private Date date;
    private String from;
    private ArrayList<String> toAddresses = new ArrayList<>();
    private boolean deliveryReport;
    private boolean readReply;
    private byte senderVisibility;
    private String subject;
    private byte messageClass;
    private byte priority;
    private String contentType;
    private ArrayList<MMContent> contents = new ArrayList<>();

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void addToAddress(String address) {
        toAddresses.add(address);
    }

    public void setDeliveryReport(boolean deliveryReport) {
        this.deliveryReport = deliveryReport;
    }

    public void setReadReply(boolean readReply) {
        this.readReply = readReply;
    }

    public void setSenderVisibility(byte senderVisibility) {
        this.senderVisibility = senderVisibility;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessageClass(byte messageClass) {
        this.messageClass = messageClass;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addContent(MMContent content) {
        contents.add(content);
    }

    /**
     * The encoded message. The message type, transaction id and version come first, and the
     * content type closes the headers, as the encapsulation requires.
     */
    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MESSAGE_TYPE);
        out.write(messageType);
        out.write(TRANSACTION_ID);
        writeText(out, transactionId);
        out.write(MMS_VERSION);
        out.write(version);
        if (date != null) {
            out.write(DATE);
            // Seconds since the epoch, written as a long integer. For example, 0x12345 seconds
            // becomes 03 01 23 45.
            writeLong(out, date.getTime() / 1000);
        }
        if (from != null) {
            byte[] address = textBytes(from);
            out.write(FROM);
            // The length counts the address token byte as well as the terminated address. For
            // example, "+1" gives 2B 31 00, so the length is 4.
            writeValueLength(out, address.length + 1);
            out.write(ADDRESS_PRESENT);
            out.write(address, 0, address.length);
        }
        // Each recipient gets its own To field. With no addresses added, none is written.
        for (String to : toAddresses) {
            out.write(TO);
            writeEncodedString(out, to);
        }
        if (subject != null) {
            out.write(SUBJECT);
            writeEncodedString(out, subject);
        }
        // These five fields are written even when never set: the bytes as 0, and both report flags
        // as NO.
        out.write(MESSAGE_CLASS);
        out.write(messageClass);
        out.write(PRIORITY);
        out.write(priority);
        out.write(DELIVERY_REPORT);
        out.write(deliveryReport ? YES : NO);
        out.write(READ_REPORT);
        out.write(readReply ? YES : NO);
        out.write(SENDER_VISIBILITY);
        out.write(senderVisibility);
        out.write(CONTENT_TYPE);
        // contentType must be set before encode, because a null value reaches textBytes and
        // getBytes throws. No length is written, because no charset is added here.
        writeContentType(out, contentType, false);

        // The multipart body is the part count, then for each part: header length, data length,
        // headers and data. All lengths are uintvars.
        writeUintvar(out, contents.size());
        for (MMContent content : contents) {
            // Headers are built in their own buffer, so their size is known before it has to be
            // written.
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            // Parts whose type starts with text/ are tagged as UTF-8. Their bytes are written as
            // given, with no conversion.
            writeContentType(headers, content.getType(), content.getType().startsWith("text/"));
            headers.write(0xC0); // Content-ID, a quoted string
            headers.write('"');
            writeText(headers, content.getContentId());
            writeUintvar(out, headers.size());
            writeUintvar(out, content.getContent().length);
            out.write(headers.toByteArray(), 0, headers.size());
            out.write(content.getContent(), 0, content.getContent().length);
        }
        return out.toByteArray();
    }

    /**
     * Finds the code of a type, ignoring case, so IMAGE/PNG gives 0x20. Any other type, null
     * included, gives -1.
     */
    private static int wellKnown(String type) {
        for (int i = 0; i < CONTENT_TYPES.length; i++) {
            if (CONTENT_TYPES[i].equalsIgnoreCase(type)) {
                return CONTENT_TYPE_CODES[i];
            }
        }
        return -1;
    }

    /** A content type; text parts say that their bytes are UTF-8 (the general form with a charset). */
    private static void writeContentType(ByteArrayOutputStream out, String type, boolean utf8) {
        // The media part is built separately so that, when a charset is added, its size can be
        // written in front as a value length. For example, text/plain with UTF-8 gives 03 83 81
        // EA; without the charset it is just 83.
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        int code = wellKnown(type);
        if (code >= 0) {
            media.write(0x80 | code);
        } else {
            // An unknown type is written as null-terminated text.
            writeText(media, type);
        }
        if (utf8) {
            media.write(0x81); // Charset parameter
            media.write(UTF_8);
            writeValueLength(out, media.size());
        }
        out.write(media.toByteArray(), 0, media.size());
    }

    /** Plain text, or a UTF-8 tagged value when it holds anything beyond US-ASCII. */
    private static void writeEncodedString(ByteArrayOutputStream out, String value) {
        byte[] text = textBytes(value);
        // An empty or all-ASCII string is written as plain terminated text.
        if (value.matches("\\p{ASCII}*")) {
            out.write(text, 0, text.length);
        } else {
            // The length counts the charset byte. For example, "Hé" becomes 48 C3 A9 00, so the
            // field is 05 EA 48 C3 A9 00.
            writeValueLength(out, text.length + 1);
            out.write(UTF_8);
            out.write(text, 0, text.length);
        }
    }

    private static void writeText(ByteArrayOutputStream out, String value) {
        byte[] text = textBytes(value);
        out.write(text, 0, text.length);
    }

    /** A null-terminated text string; one that starts with a high byte is quoted with 0x7F. */
    private static byte[] textBytes(String value) {
        // For example, "é" encodes as C3 A9, so the result is 7F C3 A9 00. An empty string gives a
        // single 00.
        byte[] raw = value.getBytes(Charset.forName("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (raw.length > 0 && (raw[0] & 0x80) != 0) {
            out.write(0x7F);
        }
        out.write(raw, 0, raw.length);
        out.write(0);
        return out.toByteArray();
    }

    private static void writeLong(ByteArrayOutputStream out, long value) {
        int length = 0;
        // Counts the bytes needed by shifting right until nothing is left. Zero needs none, so the
        // max below keeps one byte, giving 01 00.
        for (long v = value; v != 0; v >>>= 8) {
            length++;
        }
        length = Math.max(length, 1);
        // Writes the length byte, then the value bytes with the most significant first.
        out.write(length);
        for (int i = length - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private static void writeValueLength(ByteArrayOutputStream out, int length) {
        // Lengths up to 30 take one byte. From 31 up, a 31 byte is followed by a uintvar, so 200
        // gives 1F 81 48.
        if (length < 31) {
            out.write(length);
        } else {
            out.write(31);
            writeUintvar(out, length);
        }
    }

    private static void writeUintvar(ByteArrayOutputStream out, long value) {
        // Counts the 7-bit groups, then writes them most significant first, with the top bit set
        // on every group but the last. For example, 200 is 1*128+72, giving 81 48; 0 gives 00.
        int groups = 1;
        while ((value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int bits = (int) (value >>> (7 * i)) & 0x7F;
            out.write(i > 0 ? bits | 0x80 : bits);
        }
    }
}
