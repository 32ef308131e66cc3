/*
 * Pairs a language tag with a line's name in that language; both are read-only.
 */
package cc.speedin.tv.major2.entity;

/**
 * A line's name in one language (VpnLine.lineName).
 */
public class VpnLineName {
    private String language;
    private String name;

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
