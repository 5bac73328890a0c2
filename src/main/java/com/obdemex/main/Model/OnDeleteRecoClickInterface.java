/*
 * Callback for deleting a recommendation, given its item id and its recommendation id.
 */
package com.obdemex.main.Model;

public interface OnDeleteRecoClickInterface {
    void onDeleteRecoClick(long itemId , long recoID);
}
