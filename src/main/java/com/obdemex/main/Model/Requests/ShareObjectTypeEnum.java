/*
 * Objects that can be shared: display 4 and recommendation 5, with KEY holding the name
 * shareObjectTypeId; OnShareClick takes these.
 */
package com.obdemex.main.Model.Requests;

public enum ShareObjectTypeEnum {
    DISPLAY(4),
    RECOMMENDATION(5);

    public static final String KEY = "shareObjectTypeId";
    private int objectType;

    ShareObjectTypeEnum(int id) {
        objectType = id;
    }

    public int getCode() {
        return objectType;
    }
}
