/*
 * Gives a short status view of an order: points used, creation and update times, a status code and
 * its text. It carries the same kinds of values as the matching Order fields but under the names
 * status and statusInfo, and it has no toString.
 */
package cc.speedin.tv.major2.javaBean;

public class OrderDetail {
    private int avaiablePoint; // 使用积分
    private long makeTime;  // 创建时间
    /**
     * A numeric code with no meaning given here; it is 0 until set.
     */
    private int status; // 订单状态
    private String statusInfo;  // 订单状态描述信息
    private long updateTime; // 订单更新时间

    public int getAvaiablePoint() {
        return avaiablePoint;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAvaiablePoint(int avaiablePoint) {
        this.avaiablePoint = avaiablePoint;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
