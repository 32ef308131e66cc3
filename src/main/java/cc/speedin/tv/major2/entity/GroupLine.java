/*
 * Holds one group's display data (id, name, icon URL, description, privilege level and the abroad,
 * extra and VIP flags) together with a client-side VpnLine reference and two client-side booleans.
 * Every field is read and written through plain accessors with no validation, so callers decide
 * ranges and nullability. toString renders all eleven fields and hands the nested line to
 * VpnLine.toString.
 */
package cc.speedin.tv.major2.entity;

public class GroupLine {
    private boolean isAbroad;
    /**
     * Explicitly false, which is the value a boolean field gets by default anyway; only setExtra
     * changes it.
     */
    private boolean isExtra = false;
    private boolean isVIP;//将专线分为vip
    private int groupId;
    private String groupName;
    private String iconUrl;
    private String groupDesc;
    private int privilege;
    /**
     * Single line attached to the group; it stays null until setClientLineZ is called, and
     * toString then prints "clientLineZ=null".
     */
    private VpnLine clientLineZ;
    private boolean isClientParentZ;
    private boolean isClientExpandZ;

    public VpnLine getClientLineZ() {
        return clientLineZ;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getPrivilege() {
        return privilege;
    }

    public boolean isAbroad() {
        return isAbroad;
    }

    public boolean isClientExpandZ() {
        return isClientExpandZ;
    }

    public boolean isClientParentZ() {
        return isClientParentZ;
    }

    public boolean isExtra() {
        return isExtra;
    }

    public boolean isVIP() {
        return isVIP;
    }

    /**
     * Setters for the is-prefixed booleans drop the prefix (setAbroad, setVIP, setExtra) while
     * their getters keep it (isAbroad, isVIP, isExtra).
     */
    public void setAbroad(boolean abroad) {
        isAbroad = abroad;
    }

    public void setClientExpandZ(boolean clientExpandZ) {
        isClientExpandZ = clientExpandZ;
    }

    public void setClientLineZ(VpnLine clientLineZ) {
        this.clientLineZ = clientLineZ;
    }

    public void setClientParentZ(boolean clientParentZ) {
        isClientParentZ = clientParentZ;
    }

    public void setExtra(boolean extra) {
        isExtra = extra;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public void setVIP(boolean VIP) {
        isVIP = VIP;
    }

    @Override
    public String toString() {
        // A non-null clientLineZ is printed through VpnLine.toString, so a line-name entry there
        // whose language is null makes this call throw NullPointerException.
        return "GroupLine{" +
                "isAbroad=" + isAbroad +
                ", isExtra=" + isExtra +
                ", isVIP=" + isVIP +
                ", groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", groupDesc='" + groupDesc + '\'' +
                ", privilege=" + privilege +
                ", clientLineZ=" + clientLineZ +
                ", isClientParentZ=" + isClientParentZ +
                ", isClientExpandZ=" + isClientExpandZ +
                '}';
    }
}
