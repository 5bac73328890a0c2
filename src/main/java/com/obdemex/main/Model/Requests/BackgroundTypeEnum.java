/*
 * Background kinds numbered from 0: image, pattern, upload and color. KEY holds platformID, the
 * same value DeviceTypeEnum and PlatformTypeEnum use.
 */
package com.obdemex.main.Model.Requests;

public enum  BackgroundTypeEnum {
    IMAGE(0),
    PATTERN(1),
    UPLOAD(2),
    COLOR(3);
    public static final String KEY = "platformID";
    private int BackgroundType;

    BackgroundTypeEnum(int id) {
        BackgroundType = id;
    }

    public int getCode() {
        return BackgroundType;
    }
}
