/*
 * Models one node of a tree of VPN line groups. A group can hold sub-groups in childNode and
 * concrete VpnLine entries in leafNode, while parentId points back up by id rather than by
 * reference. Alongside attributes such as type, privilege and the abroad and VIP flags, it carries
 * client-side display state: the line used for the group, whether the node acts as a parent and
 * whether it is expanded. Nothing here links childNode entries to parentId, so code that builds
 * the tree must set both itself.
 */
package cc.speedin.tv.major2.javaBean;

import cc.speedin.tv.major2.entity.VpnLine;

import java.util.List;

public class GroupLine {
    //分组id
    private int groupId;
    //分组名称
    private String groupName;
    //分组特征图标
    private String iconUrl;
    //分组类型
    private int groupType;
    //分组描述
    private String groupDesc;
    //用户线路等级
    private int privilege;
    //是否为海外分组
    private boolean isAbroad;
    //是否是VIP专享分组
    private boolean isVIP;
    //子分组
    private List<GroupLine> childNode;
    //叶子结点,VPN
    private List<VpnLine> leafNode;
    //客户端Z轴所使用的VPN
    private VpnLine clientLineZ;
    //客户端Z轴是否为父节点
    private boolean isClientParentZ;
    //客户端Z轴是否展开了
    private boolean isClientExpandZ;
    //是否是额外的分组
    private boolean isExtra = false;
    //分组从属的父ID
    private int parentId;

    public List<GroupLine> getChildNode() {
        return childNode;
    }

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

    public int getGroupType() {
        return groupType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<VpnLine> getLeafNode() {
        return leafNode;
    }

    public int getParentId() {
        return parentId;
    }

    public int getPrivilege() {
        return privilege;
    }

    /**
     * The field is isAbroad but the accessors are isAbroad and setAbroad, so bean-based mapping
     * exposes the property as abroad while field-based mapping uses isAbroad; the same split holds
     * for isVIP, isExtra and the two client Z flags.
     */
    public boolean isAbroad() {
        return isAbroad;
    }

    public boolean isClientExpandZ() {
        return isClientExpandZ;
    }

    public boolean isClientParentZ() {
        return isClientParentZ;
    }

    /**
     * Returns false unless setExtra(true) was called, since the field starts as false.
     */
    public boolean isExtra() {
        return isExtra;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setAbroad(boolean abroad) {
        isAbroad = abroad;
    }

    public void setChildNode(List<GroupLine> childNode) {
        this.childNode = childNode;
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

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLeafNode(List<VpnLine> leafNode) {
        this.leafNode = leafNode;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public void setVIP(boolean VIP) {
        isVIP = VIP;
    }

    /**
     * Leaves out childNode, leafNode and parentId, so printing a group shows only its own
     * attributes and does not walk the subtree or list its lines; clientLineZ is printed through
     * VpnLine's own toString.
     */
    @Override
    public String toString() {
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
