/*
 * Carries one message's id, title, text, creation time, link and read flag. Every field is
 * read-only except the read flag, which setRead changes in place.
 */
package cc.speedin.tv.major2.entity;

import java.io.Serializable;

/**
 * One message of the message list (fields.list).
 */
public class MessageDetail implements Serializable {
    private int messageId;
    private String title;
    private String content;
    private String createTime;
    private String url;
    private int read;    //1 = 已读

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getRead() {
        return read;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only the read flag can change after the message is built, for example to mark it read
     * locally.
     */
    public void setRead(int read) {
        this.read = read;
    }
}
