/*
 * Callback that receives a follow or unfollow action and the id of the target object.
 */
package com.obdemex.main.Model;

import com.obdemex.main.Model.Enums.FollowActionTypeEnum;

public interface OnFollowClick {
    void onFollowClick( FollowActionTypeEnum actionType,  long objectId);
}
