/*
 * Serializable badge: boxed ID, name, icon and hover-icon links, and a ranked flag.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class Badge implements Serializable {
	
	private static final long serialVersionUID = 6429536365038382851L;
	public Number badgeID;
	public String badgeName;
	public String badgeIcon;
	public boolean isRanked;
	public String badgeIconHover;

}
