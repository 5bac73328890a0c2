/*
 * Codes for the platform an account comes from: internal 1, Facebook user 2, Twitter 3, phonebook
 * 4; KEY holds the name accountPlatformID.
 */
package com.obdemex.main.Model.Requests;

public enum AccountPlatformIdEnum {
    Internal(1),
    FacebookUser(2),
    Twitter(3),
    Phonebook(4);

    public static final String KEY = "accountPlatformID";
    private int accountPlatformID;

    AccountPlatformIdEnum(int id) {
        accountPlatformID = id;
    }

    public int getCode() {
        return accountPlatformID;
    }
}
