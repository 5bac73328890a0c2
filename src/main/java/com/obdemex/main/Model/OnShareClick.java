/*
 * Callback for sharing a display or recommendation, with the share text and the object id.
 */
package com.obdemex.main.Model;

import com.obdemex.main.Model.Requests.ShareObjectTypeEnum;

public interface OnShareClick {
    void onShareClick( ShareObjectTypeEnum objectType,  String shareText,  long objectId);
}
