/*
 * Holds a long group id and a name with start and end long values; nothing checks that start
 * precedes end or fixes their unit, and both read as zero until set.
 */
package cc.speedin.tv.major2.entity;

public class VipGroups {
    private long groupId;
    private String groupName;
    private long start;
    private long end;

    public long getEnd() {
        return end;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
