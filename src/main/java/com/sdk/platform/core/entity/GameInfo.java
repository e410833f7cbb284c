package com.sdk.platform.core.entity;

/**
 * The player's state: the platform account after login, the chosen server, and the role after
 * gameStarted. Field names are the "{field}" placeholders that web view URLs may carry.
 */
public class GameInfo {

    private String openId;
    private String userId;
    private String userType;
    private String platformToken;
    private String ticket;
    private String pushToken;
    private String inviterId;

    private int serverId;
    private String serverName;

    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vipLevel;
    private long roleCreateTime;
    private String roleData;

    /**
     * In game once gameStarted has set a role, until logout.
     */
    public boolean isInGame() {
        return roleId != null && !roleId.isEmpty();
    }

    /**
     * Forgets the account, server and role.
     */
    public void logout() {
        openId = null;
        userId = null;
        userType = null;
        platformToken = null;
        ticket = null;
        serverId = 0;
        serverName = null;
        roleId = null;
        roleName = null;
        roleLevel = 0;
        vipLevel = 0;
        roleCreateTime = 0;
        roleData = null;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getInviterId() {
        return inviterId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleData(String roleData) {
        this.roleData = roleData;
    }
}
