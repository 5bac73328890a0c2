/*
 * Serializable follow state: an isFollowing flag and a follower count.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class FollowingData  implements Serializable{

	private static final long serialVersionUID = -8345348858621369003L;
	public boolean isFollowing;
	public int followersStats;

}
