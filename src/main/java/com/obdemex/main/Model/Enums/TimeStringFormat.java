/*
 * Names the short and long time string styles, with codes 0 and 1; KEY holds the name
 * timeStringFormat.
 */
package com.obdemex.main.Model.Enums;

public enum TimeStringFormat {

    TIME_FORMAT_SHORT(0),
    TIME_FORMAT_LONG(1);

    public static final String KEY = "timeStringFormat";
    private int timeStringFormatType;

    TimeStringFormat(int timeStringFormatType) {
        this.timeStringFormatType = timeStringFormatType;
    }

    public int getCode() {
        return timeStringFormatType;
    }
}
