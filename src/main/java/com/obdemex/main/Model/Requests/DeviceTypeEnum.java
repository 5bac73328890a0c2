/*
 * Device platform codes, which are not consecutive: unknown 1, Android tablet 7, phone 8, Google
 * TV 10, other 11.
 */
package com.obdemex.main.Model.Requests;

public enum DeviceTypeEnum {
    UNKNOWN(1),
    AndroidTablet(7),
    AndroidPhone(8),
    GoogleTV(10),
    Other(11);

    public static final String KEY = "platformID";
    private int deviceType;

    DeviceTypeEnum(int id) {
        deviceType = id;
    }

    public int getCode() {
        return deviceType;
    }
}
