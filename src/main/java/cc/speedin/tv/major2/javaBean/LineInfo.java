/*
 * Bundles the full list of VPN lines with the list of line groups, two independent lists with
 * accessors and no link kept between them.
 */
package cc.speedin.tv.major2.javaBean;

import cc.speedin.tv.major2.entity.VpnLine;

import java.util.List;

public class LineInfo {
    private List<GroupLine> groups; // 线路分组

    public List<VpnLine> getLines() {
        return lines;
    }

    public List<GroupLine> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupLine> groups) {
        this.groups = groups;
    }

    public void setLines(List<VpnLine> lines) {
        this.lines = lines;
    }

    /**
     * Declared after the accessors, which Java allows since field order does not matter; it is
     * null until setLines is called.
     */
    private List<VpnLine> lines; // 所有线路

}
