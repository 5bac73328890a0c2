/*
 * Serializable like state: a liked flag and the like count.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class LikeData  implements Serializable {

	private static final long serialVersionUID = 3834534603277647077L;
	public boolean isLiked;
	public int likesStats;

}
