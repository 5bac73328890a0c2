/*
 * Callback for a like action, taking a Boolean flag, the type of the liked object and its id.
 */
package com.obdemex.main.Model;

import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;

public interface OnLikeClick {
    void onLikeClick( Boolean likeActionType,  LikeObjectTypeEnum objectType,  long objectId);
}
