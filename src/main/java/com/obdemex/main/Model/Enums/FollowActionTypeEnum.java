/*
 * Maps the follow and unfollow actions to integer codes 1 and 2, read through getCode().
 */
package com.obdemex.main.Model.Enums;

public enum FollowActionTypeEnum {
    FOLLOW(1),
    UNFOLLOW(2);
    private int followActionType;

    FollowActionTypeEnum(int id) {
        followActionType = id;
    }

    public int getCode() {
        return followActionType;
    }
}
