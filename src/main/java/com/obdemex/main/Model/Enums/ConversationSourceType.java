/*
 * Pairs each conversation source with the fixed integer code that code() returns.
 */
package com.obdemex.main.Model.Enums;

public enum ConversationSourceType {
    Question(1),
    RecommendationOrFavorite(2);

    int mCode;

    ConversationSourceType(int code )
    {
        mCode = code;
    }

    public int  code(){
        return mCode;
    }
}
