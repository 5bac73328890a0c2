/*
 * Callback that receives the ID of a deleted question.
 */
package com.obdemex.main.View.Screens.Conversation;

public interface QuestionChangedInterface {
    public void onQuestionChanged(long deletedQuestionId);
}
