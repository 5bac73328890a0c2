/*
 * Response model for one item, where the payload wraps an Item holding its basic details, property
 * values, badge, referral links, top recommending accounts and recommendations. Item also
 * implements the view's IsSnooxed interface, so a view can read and toggle the recommended state
 * directly on the model.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.Badge;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.ItemPropertiesValues;
import com.obdemex.main.Model.Responses.ItemRecommendations;
import com.obdemex.main.Model.Responses.ReferralWebsitesLinks;
import com.obdemex.main.View.Components.ObdemexItView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetItem {
    public class GetItemResponse extends BaseResponse<GetItemDataFields> {
    }

    public class GetItemDataFields implements Serializable {
        private static final long serialVersionUID = 1509445105048892091L;
        public Item itemReponse;
    }

    public class Item implements Serializable, ObdemexItView.IsSnooxed {
        private static final long serialVersionUID = 1727041798913595507L;
        public boolean IsLoggedInAccountRecommended;
        /**
         * Declared as Number rather than int, so it is null when no value is set.
         */
        public Number rankedBadgeNumber;
        public ItemBasicDetails itemBasicDetails;
        public List<ItemPropertiesValues> itemPropertiesValues;
        public Badge badge;
        public List<ReferralWebsitesLinks> referralWebsitesLinks;
        public List<AccountOwner> topRecommendedAccounts;
        public ArrayList<ItemRecommendations> recommendations;
        public String displayedItemImageURL;

        @Override
        public boolean getIsSnooxed() {
            return IsLoggedInAccountRecommended;
        }

        @Override
        public void setSnooxed(boolean snooxed) {
            this.IsLoggedInAccountRecommended = snooxed;
        }
    }


}
