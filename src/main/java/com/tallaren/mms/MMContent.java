/*
 * Holds one MMS part for MMMessage.encode, which reads its type, Content-ID and bytes. The fields
 * start empty rather than null.
 */
package com.tallaren.mms;

/**
 * One part of a multipart MMS: its bytes, Content-ID and content type.
 */
public class MMContent {
    private byte[] content = new byte[0];
    private String contentId = "";
    private String type = "";

    /**
     * Copies the slice, so later changes to buf leave the part as it was. An offset or length
     * outside buf throws.
     */
    public void setContent(byte[] buf, int offset, int length) {
        content = new byte[length];
        System.arraycopy(buf, offset, content, 0, length);
    }

    public byte[] getContent() {
        return content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
