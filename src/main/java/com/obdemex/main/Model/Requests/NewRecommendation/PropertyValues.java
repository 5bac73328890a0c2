/*
 * Holds a raw property value and its dictionary text as two strings.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

public class PropertyValues{
		public String value;
		public String dictionaryValue;
}
