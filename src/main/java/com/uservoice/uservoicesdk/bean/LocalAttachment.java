/*
 * Immutable holder for an attachment's file name, content type and data, all plain strings set
 * once in the constructor. Unlike most beans here, it is not a BaseModel.
 */
package com.uservoice.uservoicesdk.bean;

public class LocalAttachment {

    private String fileName;
    private String contentType;
    private String data;

    public LocalAttachment(String fileName, String contentType, String data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getData() {
        return data;
    }
}
