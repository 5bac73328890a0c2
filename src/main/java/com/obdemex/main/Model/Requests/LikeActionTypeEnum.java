/*
 * Like and unlike as codes 1 and 2, with KEY holding the name actionTypeID.
 */
package com.obdemex.main.Model.Requests;

public enum LikeActionTypeEnum {
    Like(1),
    Unlike(2);

    public static final String KEY = "actionTypeID";
    private int actionType;

    LikeActionTypeEnum(int id) {
        actionType = id;
    }

    public int getCode() {
        return actionType;
    }
}
