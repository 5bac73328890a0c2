/*
 * Callbacks for taps on notification entries. Each one carries the ids needed to open the liked
 * display or recommendation, a profile, a list of expertises, an answer, a question, or a
 * question's comments.
 */
package com.obdemex.main.Model;

import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.Model.Responses.AccountOwner;

import java.util.ArrayList;

public interface OnNotificationsClick {
    void onLikeDisplayClick(long displayId);
    void onLikeRecommendationClick(long recommendationId,long itemId);
    void onCommentRecommendationClick(long recommendationId,long displayId);
    void onProfileClick(AccountOwner profile,long displayId);
    void onExpertiseClick(ArrayList<Expertise> expertises);
    void onAnswerClick(long answerId, long questionId);
    void onQuestionClick(long questionId);
    void onCommentQuestionClick(long questionId);
}
