/*
 * Empty placeholder type that holds no state and has only a no-argument constructor.
 */
package com.zaldefen.ulife.data;

public class GroupList {
    public GroupList() {
    }
}
