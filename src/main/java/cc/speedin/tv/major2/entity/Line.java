/*
 * Holds one host and port pair of a line address; the two-argument constructor sets both together.
 */
package cc.speedin.tv.major2.entity;

/**
 * One line address of the authority (ConnectParam.lines).
 */
public class Line {
    private String host;
    private int port;

    public Line() {
    }

    public Line(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
