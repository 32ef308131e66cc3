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

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
