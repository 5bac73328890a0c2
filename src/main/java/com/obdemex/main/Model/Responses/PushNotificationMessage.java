/*
 * Serializable push notification payload with message text and a link.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class PushNotificationMessage  implements Serializable {

	private static final long serialVersionUID = -7750545593105416766L;
	
	
	public String message;
	public String link;
}
