/*
 * Gives each object kind a consecutive integer code from 1 to 24, readable through getCode() or
 * the public code field.
 */
package com.obdemex.main.Model.Enums;

public  enum ObjectTypes {
        Account(1),
        AccountInvitation(2),
        Session(3),
        Board(4),
        Favorite(5),
        Item(6),
        AccountFollowing(7),
        ItemPropertyTypeListValue(8),
        FollowedBoards(9),
        ItemImages(10),
        ReferalWebsite(11),
        WebsiteLinks(12),
        BoardTemplate(13),
        BoardBackground(14),
        Bravo(15),
        Website(16),
        ABTest(17),
        Machine(18),
        Notification(19),
        InAppNotification(20),
        Conversation(21),
        ConversationQuestion(22),
        ConversationComment(23),
        ConversationParticipant(24);
        /**
         * Also read directly as a field, besides getCode(); FollowObjectTypeEnum copies its values
         * through getCode().
         */
        public int code;

        ObjectTypes(int val) {
            code = val;
        }
        public int getCode() { return code;}
}
