/*
 * Response model for an account's community, where the payload gives a full count alongside a list
 * of community accounts.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAccountCommunity {
    public class GetAccountCommunityResponce extends BaseResponse<GetAccountCommunityResponceDataFilds> {
    }


    public class GetAccountCommunityResponceDataFilds implements Serializable {
        private static final long serialVersionUID = -2438367016130448244L;

        /**
         * Held apart from accountsList, so it need not equal that list's size.
         */
        public int accountsFullCount;

        public ArrayList<CommunityAccount> accountsList;
				
				
		}
}
