/*
 * Callbacks for clicks on displays, recommendations and profiles, plus a request to refresh the
 * feed list fragment.
 */
package com.obdemex.main.Model;

import com.obdemex.main.Model.Responses.AccountOwner;

public interface OnActivityAction {
    void onDisplayClick(long displayId);
    void onRecommendationClick(long displayId, long recommendationId, long itemId);
    void onRecommendationClick(long recommendationId);
    void refreshFeedListFragment();
    void onProfileClick(AccountOwner profile);

}
