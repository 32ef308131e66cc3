/*
 * Records the state of a line routing-rule file: the URL it comes from, the file value and a last
 * time stamp. The code only stores these values; it does not fetch, compare or expire anything.
 */
package cc.speedin.tv.major2.javaBean;

/**
 * 线路分流规则文件信息
 */
public class LineRuleFileState {
    private String ruleUrl;
    private String ruleFile;
    /**
     * A long with no unit fixed here; it is 0 until setLastTime is called.
     */
    private long lastTime;

    public long getLastTime() {
        return lastTime;
    }

    public String getRuleFile() {
        return ruleFile;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setRuleFile(String ruleFile) {
        this.ruleFile = ruleFile;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    @Override
    public String toString() {
        return "LineRuleFileState{" +
                "ruleUrl='" + ruleUrl + '\'' +
                ", ruleFile='" + ruleFile + '\'' +
                ", lastTime=" + lastTime +
                '}';
    }
}
