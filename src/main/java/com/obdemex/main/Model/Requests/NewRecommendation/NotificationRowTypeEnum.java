/*
 * Names two kinds of notification row: a base row and a row with a button.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

public enum  NotificationRowTypeEnum {
	
	BASE_NOTIFICATION_ROW,
	NOTIFICATION_BUTTON_ROW,
}
