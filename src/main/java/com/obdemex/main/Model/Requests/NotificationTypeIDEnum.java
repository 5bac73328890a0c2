/*
 * Notification kinds with fixed codes from 3 to 15 that skip 7 to 9 and 13, so a code cannot be
 * derived from ordinal(); KEY holds the name notificationTypeID.
 */
package com.obdemex.main.Model.Requests;

public enum NotificationTypeIDEnum {
    LikeDisplay(3),
    LikeRecommendation(4),
    FollowProfile(5),
    TagExpertiseProfile(6),
    FriendJoinedObdemex(10),
    ObdemexITFavorite(11),
    AskedAQuestion(12),
    CommentOnQuestion(14),
    CommentOnFavorite(15);


    public static final String KEY = "notificationTypeID";
    private int notificationTypeID;

    NotificationTypeIDEnum(int id) {
        notificationTypeID = id;
    }

    public int getCode() {
        return notificationTypeID;
    }
}
