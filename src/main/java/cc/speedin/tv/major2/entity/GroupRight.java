/*
 * Pairs a named right, identified by rightId, with the GroupLine entries under it; the list is
 * stored and returned by reference, so a change made through one holder is seen by every other.
 */
package cc.speedin.tv.major2.entity;

import java.util.List;

public class GroupRight {
    List<GroupLine> groupLineList;
    private String name;
    private int rightId;

    public List<GroupLine> getGroupLineList() {
        return groupLineList;
    }

    public String getName() {
        return name;
    }

    public int getRightId() {
        return rightId;
    }

    public void setGroupLineList(List<GroupLine> groupLineList) {
        this.groupLineList = groupLineList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRightId(int rightId) {
        this.rightId = rightId;
    }
}
