/*
 * Serializable record of one expertise category for an account, holding the category, the total
 * tags received and two tagging flags.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.ItemCategory;

import java.io.Serializable;

public class Expertise implements Serializable {

    private static final long serialVersionUID = 2082506937105448643L;

    public boolean isTaggedByCurrentAccount, isTaggedByUserLocaly;
    public int totalTagsReceived;
    public ItemCategory category;

}
