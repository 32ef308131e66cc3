/*
 * Holds a URL string and a boolean enforce flag, both set and read without checks; enforce is
 * false until set.
 */
package cc.speedin.tv.major2.entity;

public class UpdateVerFieValue {
    private String url;
    private boolean enforce;//是否强制安装

    public String getUrl() {
        return url;
    }

    public boolean isEnforce() {
        return enforce;
    }

    public void setEnforce(boolean enforce) {
        this.enforce = enforce;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
