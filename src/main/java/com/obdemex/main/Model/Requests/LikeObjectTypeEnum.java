/*
 * Objects that can be liked: display 4 and recommendation 5, with KEY holding the name
 * likedObjectTypeID.
 */
package com.obdemex.main.Model.Requests;

public enum LikeObjectTypeEnum {
    DISPLAY(4),
    RECOMMENDATION(5);

    public static final String KEY = "likedObjectTypeID";
    private int objectType;

    LikeObjectTypeEnum(int id) {
        objectType = id;
    }

    public int getCode() {
        return objectType;
    }
}
