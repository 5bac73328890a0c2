/*
 * Objects that can receive a bravo: display 4 and recommendation 5, with KEY holding the name
 * bravoedObjectTypeID.
 */
package com.obdemex.main.Model.Requests;

public enum BravoObjectTypeEnum {
    DISPLAY(4),
    RECOMMENDATION(5);

    public static final String KEY = "bravoedObjectTypeID";
    private int objectType;

    BravoObjectTypeEnum(int id) {
        objectType = id;
    }

    public int getCode() {
        return objectType;
    }
}
