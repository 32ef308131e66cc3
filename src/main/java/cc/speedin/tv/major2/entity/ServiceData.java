/*
 * Wraps a server reply as a status code, a message text and the Fields payload. Each has a getter
 * and a setter, so a reply can be built as well as read.
 */
package cc.speedin.tv.major2.entity;

/**
 * 服务器的统一回复: status (1 = ok), msg, and the reply's "fields".
 */
public class ServiceData {
    /**
     * Callers compare this with 1 to tell success from failure, as VipFragment does.
     */
    private int status;
    private String msg;
    private Fields fields;

    public Fields getFields() {
        return fields;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(Fields fields) {
        this.fields = fields;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
