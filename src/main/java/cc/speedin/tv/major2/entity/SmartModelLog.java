/*
 * Records one smart-mode test result: when it ran, which line was tested, two targets, the
 * measured delay and whether that line was chosen.
 */
package cc.speedin.tv.major2.entity;

/**
 * One line of the smart-mode test log.
 */
public class SmartModelLog {
    private String timestamp;
    private String line;    //host:port
    private String target;
    private String target2;
    /**
     * delay and first are plain ints read through getters; nothing here sets them.
     */
    private int delay;
    private int first;    //1 = chosen

    public int getDelay() {
        return delay;
    }

    public int getFirst() {
        return first;
    }

    public String getLine() {
        return line;
    }

    public String getTarget() {
        return target;
    }

    public String getTarget2() {
        return target2;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
