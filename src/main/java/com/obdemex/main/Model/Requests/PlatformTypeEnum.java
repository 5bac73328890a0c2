/*
 * Login platforms: internal 1, Facebook 2, and Twitter with the outlying code 998.
 */
package com.obdemex.main.Model.Requests;

public enum  PlatformTypeEnum {
    INTERNAL(1),
    FACEBOOK(2),
    TWITTER(998);
    public static final String KEY = "platformID";
    private int PlatformType;

    PlatformTypeEnum(int id) {
        PlatformType = id;
    }

    public int getCode() {
        return PlatformType;
    }
}
