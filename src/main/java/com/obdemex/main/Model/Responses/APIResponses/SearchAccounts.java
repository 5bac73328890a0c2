/*
 * Describes the account search response by binding BaseResponse to SearchAccountsDataFields. That
 * payload holds a result count, a next-page flag and a list of SearchAccountsItem. Each item pairs
 * an account's details with its extra info and following data.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountExtraInfo;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.FollowingData;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchAccounts 
{
    public class SearchAccountsResponse extends BaseResponse<SearchAccountsDataFields> {}

    public class SearchAccountsDataFields implements Serializable 
    {
    	private static final long serialVersionUID = 1511985530902243088L;
    	
    	/**
    	 * Held separately from accounts, and nothing here ties it to that list's size.
    	 */
    	public int accountsCount;
    	public boolean IsNextPageAvailable;
    	public ArrayList<SearchAccountsItem> accounts;
    }
    
    public class SearchAccountsItem implements Serializable
    {
    	private static final long serialVersionUID = 6242760748146243269L;
    	
    	public AccountOwner accountDetails;
    	public AccountExtraInfo accountExtraInfo;
    	public FollowingData followingData;
    }
}
