/*
 * Describes the time units used to format relative dates. Each constant holds the length of one
 * unit in milliseconds, how many units fit into the next larger one, and string resource ids for a
 * short label and singular and plural long labels. The labels are resolved against a Context. The
 * constants run from the smallest unit to the largest.
 */
package com.obdemex.main.Model.Enums;

import android.content.Context;

import com.obdemex.main.R;

public enum TimeEnum {
    /**
     * 60 minutes make an hour, and one minute is 60 * 1000 = 60,000 ms.
     */
    MINUTES(60,60 * 1000,R.string.notification_created_date_minutes_short,R.string.notification_created_date_minutes_single,R.string.notification_created_date_minutes_plural),
    HOURS(24,60 * 60 * 1000,R.string.notification_created_date_hours_short,R.string.notification_created_date_hours_single,R.string.notification_created_date_hours_plural),
    DAYS(7,60 * 60 * 24 * 1000,R.string.notification_created_date_days_short,R.string.notification_created_date_days_single,R.string.notification_created_date_days_plural),
    WEEKS(4,60 * 60 * 24 * 7 * 1000,R.string.notification_created_date_weeks_short,R.string.notification_created_date_weeks_single,R.string.notification_created_date_weeks_plural),
    /**
     * The long cast makes the product be computed in long, because 60*60*24*30*1000 =
     * 2,592,000,000 exceeds Integer.MAX_VALUE (2,147,483,647) and would overflow as int; a month
     * counts as 30 days.
     */
    MONTHS(12,(long) 60 * 60 * 24 * 30 * 1000,R.string.notification_created_date_months_short,R.string.notification_created_date_months_single,R.string.notification_created_date_months_plural),
    /**
     * YEARS has 0 units per period because no larger unit follows it; a year counts as 365 days.
     */
    YEARS(0,(long) 60 * 60 * 24 * 365 * 1000,R.string.notification_created_date_years_short,R.string.notification_created_date_years_single,R.string.notification_created_date_years_plural);

    public static final String KEY = "timeDifference";
    /**
     * How many of this unit make up the next larger one, e.g. 24 hours per day or 7 days per week.
     */
    private int totalUnitsInTimePeriod;
    private long timeMultiplier;
    private  int strShort;
    private  int strLongSingle;
    private  int strLongPlural;
    TimeEnum(int totalUnitsInTimePeriod,long timeMultiplier,int shortTime,int longTimeSingle,int longTimePlural)
    {
        this.totalUnitsInTimePeriod = totalUnitsInTimePeriod;
        this.timeMultiplier = timeMultiplier;
        this.strShort = shortTime;
        this.strLongSingle = longTimeSingle;
        this.strLongPlural = longTimePlural;
    }

    public int getTotalUnitsInTimePeriod() {
        return totalUnitsInTimePeriod;
    }

    public long getTimeMultiplier() {
        return timeMultiplier;
    }

    /**
     * Looks up the resource through the given Context on each call, so the text follows the
     * current locale.
     */
    public  String getStrShort(Context ctx)
    {
        return ctx.getResources().getString(strShort);
    }

    public  String getStrLongSingle(Context ctx)
    {
        return ctx.getResources().getString(strLongSingle);
    }

    public  String getStrLongPlural(Context ctx)
    {
        return ctx.getResources().getString(strLongPlural);
    }
}
