/*
 * Response models for the activity feed, where the payload holds a list of feed entries and a list
 * of item categories. Each entry carries a numeric type, grouping and priority values, a followed
 * flag, related entries, and an activity typed as Object, so its concrete shape is not fixed by
 * Feed itself. The Activity classes below describe the shapes an activity can take, among them new
 * displays, joined friends, likes, recommendations, questions, comments, responses and expert
 * tags.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.DisplayDetails;
import com.obdemex.main.Model.Responses.DisplayItem;
import com.obdemex.main.Model.Responses.Favorite;
import com.obdemex.main.Model.Responses.FollowingData;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.Model.Responses.Profile;
import com.obdemex.main.Model.Responses.Recommendation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetFeed {

    public class GetFeedResponse extends BaseResponse<FeedDataFields> {
    }

    public class Feed implements Serializable {
        private static final long serialVersionUID = 4823512316996403629L;
        /**
         * These are declared as Number rather than primitives, so each may be null when no value
         * was set.
         */
        public Number type, activityDateGroup, activityPriorityInGroup;
        public Boolean IsNotFollowed;
        /**
         * Left as Object, so reading it as one of the Activity classes below takes a separate cast
         * or conversion step.
         */
        public Object activity;
        /**
         * Holds further entries of the same Feed type, so the structure can nest to any depth.
         */
        public ArrayList<Feed> relatedFeedItems;
    }

    public class ActivityNewDisplay implements Serializable {
        private static final long serialVersionUID = 5928886876335360085L;
        public AccountOwner displayAccountOwner;
        public DisplayDetails displayDetails;
        public String createdDateTime;
        public FollowingData followingData;
        /**
         * Preview image URLs, held as a plain array rather than a list.
         */
        public String[] previewItemImageURLs;
    }

    public class ActivityFriendJoined implements Serializable {
        private static final long serialVersionUID = 8325502136774307536L;
        public AccountOwner friend;
        public FollowingData followingData;
    }

    public class ActivityLikeDisplay implements Serializable {
        private static final long serialVersionUID = -402230596144966707L;
        public String createdDateTime;
        public DisplayItem display;
        public AccountOwner likerAccount;
    }

    public class ActivityNewRecommendation implements Serializable {
        private static final long serialVersionUID = 9040510227288190398L;
        public Recommendation recommendation;
    }

    public class ActivityLikeRecommendation implements Serializable {
        private static final long serialVersionUID = -1495663337497359076L;
        public AccountOwner likerAccount;
        public Recommendation recommendation;
    }

    public class ActivityNewQuestion implements Serializable {
        private static final long serialVersionUID = -6650391390115687935L;
        public ArrayList<String> questionImages;
        public ArrayList<Long> inlineItemIDs;
        public String questionText;
        public long questionID, conversationID, views, commentsNum;
        public String createdDateTime;
        public AccountOwner asker;
    }

    public class ActivityNewComment implements Serializable {
        private static final long serialVersionUID = 1656722424080054995L;
        public AccountOwner commenter;
        public AccountOwner recommender;
        public String itemTitle;
        /**
         * Typed as Favorite, unlike the Recommendation type used by the recommendation activities.
         */
        public Favorite recommendation;
        public String commentText;
        public long commentID;
        public long conversationID;
        public long commentsNum;

        public String createdDateTime;
        public ArrayList<Favorite> inlineFavorites;
    }

    public class ActivityNewResponse implements Serializable {
        private static final long serialVersionUID = -2272444881643075212L;
        public AccountOwner responder;
        public AccountOwner asker;
        public ArrayList<Favorite> inlineFavorites;
        public ArrayList<Long> inlineItemIDs;
        public String commentText;
        public long conversationID;
        public long conversationCommentID;
        public long questionID;
        public long views;
        public long commentsNum;
        public String createdDateTime;
        /**
         * Reuses the question details model from GetQuestions, so any change there also changes
         * this payload's shape.
         */
        public GetQuestions.QuestionDetails question;
    }

    public class ActivityTagExpert implements Serializable {
        private static final long serialVersionUID = 3406546742315570357L;
        public RecommendationsSuggestions.SuggestedCategory category;
        public Profile influencedAccount;
        public Profile accountInfluencer;
        public String createdDateTime;
        /**
         * Starts false on each new instance.
         */
        public boolean showAllExpertise = false;

        /**
         * Holds more ActivityTagExpert entries, so each entry can carry others of its own kind.
         */
        public ArrayList<ActivityTagExpert> ActivityTagExpertExtraFields;

    }

    /**
     * Top-level payload of the feed response.
     */
    public class FeedDataFields implements Serializable {

        private static final long serialVersionUID = -7726234224358031430L;
        /**
         * Both collections are declared as List rather than ArrayList, unlike most collections in
         * this package.
         */
        public List<Feed> activities;
        public List<ItemCategory> Categories;

    }
}
