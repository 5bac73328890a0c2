/*
 * Serializable record for one account in a community list, holding the owner's details, follow
 * data, relationship flags, expertise list and external-friend identifiers.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.FollowingData;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityAccount implements Serializable {
    private static final long serialVersionUID = 6907397754083011156L;
    public AccountOwner accountDetails;
    public FollowingData followingData;

    public boolean isExternalFriend, isFriend, isFollowing, isFollower, isExpertForAccount;
    /**
     * Explicitly set to false on every new instance; the other boolean flags default to false as
     * well.
     */
    public boolean isSelectedByUser = false;
    public ArrayList<Expertise> expertiseList;


    public int externalFriendTypeID;
    public ArrayList<String> externalFriendIdentifiers;
}
