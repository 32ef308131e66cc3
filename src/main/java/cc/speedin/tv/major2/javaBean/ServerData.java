/*
 * Has the same status and message as ServiceData, but the fields payload takes the caller's type T
 * and there are no setters.
 */
package cc.speedin.tv.major2.javaBean;

/**
 * 服务器的统一回复 with a typed "fields" (see entity.ServiceData).
 */
public class ServerData<T> {
    private int status;
    private String msg;
    private T fields;

    public T getFields() {
        return fields;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
}
