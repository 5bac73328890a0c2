/*
 * Takes its codes from ObjectTypes, so ACCOUNT is 1 and CONVERSATION is 21, and the two enums
 * agree.
 */
package com.obdemex.main.Model.Enums;

public enum FollowObjectTypeEnum {
    ACCOUNT(ObjectTypes.Account.getCode()),
    CONVERSATION(ObjectTypes.Conversation.getCode());
    private int followObjectType;

    FollowObjectTypeEnum(int id) {
        followObjectType = id;
    }

    public int getCode() {
        return followObjectType;
    }
}
