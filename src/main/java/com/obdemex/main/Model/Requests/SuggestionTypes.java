/*
 * Suggestion sources internal, like and checkin as codes 1 to 3, read through code().
 */
package com.obdemex.main.Model.Requests;

public enum  SuggestionTypes {
    Internal(1), Like(2),Checkin(3);
    private int suggestionTypeId;
    SuggestionTypes(int id){
        suggestionTypeId = id;
    }
    public int code() {
        return suggestionTypeId;
    }

}
