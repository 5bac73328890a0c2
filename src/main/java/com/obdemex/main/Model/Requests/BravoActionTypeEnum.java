/*
 * Adding and removing a bravo as codes 1 and 2, with KEY holding the name actionTypeID.
 */
package com.obdemex.main.Model.Requests;

public enum BravoActionTypeEnum {
    ADD_BRAVO(1),
    REMOVE_BRAVO(2);

    public static final String KEY = "actionTypeID";
    private int actionType;

    BravoActionTypeEnum(int id) {
        actionType = id;
    }

    public int getCode() {
        return actionType;
    }
}
