/*
 * Holds a user name, an optional nickname and a sharing level, with setters for the last two and a
 * one-line toString for logging.
 */
package com.zaldefen.ulife.data;

public class UserInfo {
    private String nickname;
    private int sharedLvl;
    private String username;

    /**
     * The nickname stays null and the level stays zero.
     */
    public UserInfo (String un) {
        this.sharedLvl = 0;
        this.username = un;
    }

    /**
     * The level argument replaces the zero default, so sharedLvl ends up as the passed value.
     */
    public UserInfo(String un, String nn, int level) {
        this.sharedLvl = 0;
        this.username = un;
        this.nickname = nn;
        this.sharedLvl = level;
    }

    public String getNickname() {
        return this.nickname;
    }

    public int getSharedLevel() {
        return this.sharedLvl;
    }

    public String getUsername() {
        return this.username;
    }

    public void setNickname(String nn) {
        this.nickname = nn;
    }

    public void setSharedLevel(int level) {
        this.sharedLvl = level;
    }

    public String toString() {
        return UserInfo.class.getSimpleName() + ": usr=" + this.username + ", nick=" + this.nickname + ", lvl=" + this.sharedLvl;
    }
}
