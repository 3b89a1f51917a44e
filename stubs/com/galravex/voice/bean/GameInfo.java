/* Stand-in, not the product: the RTC voice SDK's game and role data. */
package com.galravex.voice.bean;

public class GameInfo {
    public int gameId;
    public int serverId;
    public int guildRoleType;
    public String userId;
    public String roleName;
    public String roleId;
    public String guildId;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setGuildRoleType(int guildRoleType) {
        this.guildRoleType = guildRoleType;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }
}
