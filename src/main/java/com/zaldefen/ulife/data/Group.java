/*
 * Mutable record for one group, keyed by an ID fixed at construction. The name, user name, version
 * and device count are filled in later through setters, and toString prints all of them on one
 * line for logging.
 */
package com.zaldefen.ulife.data;

public class Group {
    private int devCount;
    private String groupID;
    private String groupName;
    private String userName;
    private String version;

    /**
     * Only the ID is required. Name, user and version start as null, and devCount starts at zero
     * until the setters run.
     */
    public Group(String groupID) {
        this.groupID = groupID;
        this.groupName = null;
        this.userName = null;
        this.version = null;
    }

    public int getDevCount() {
        return this.devCount;
    }

    public String getGroupID() {
        return this.groupID;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getUsername() {
        return this.userName;
    }

    public String getVersion() {
        return this.version;
    }

    public void setDevCount(int devCount) {
        this.devCount = devCount;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setUsername(String un) {
        this.userName = un;
    }

    public void setVersion(String v) {
        this.version = v;
    }

    public String toString() {
        return Group.class.getSimpleName() + ": id=" + this.groupID + ", n=" + this.groupName + ", cnt=" + this.devCount + ", usr=" + this.userName + ", v=" + this.version;
    }
}
