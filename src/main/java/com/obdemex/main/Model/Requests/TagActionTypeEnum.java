/*
 * Tag and untag as codes 0 and 1, whereas the like and bravo action codes start at 1.
 */
package com.obdemex.main.Model.Requests;

public enum TagActionTypeEnum {
    TAG(0),
    UNTAG(1);

    public static final String KEY = "actionTypeID";
    private int tagActionType;

    TagActionTypeEnum(int id) {
        tagActionType = id;
    }

    public int getCode() {
        return tagActionType;
    }
}
