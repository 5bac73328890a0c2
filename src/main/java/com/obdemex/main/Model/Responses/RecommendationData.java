/*
 * Declares no members, so instances carry no data.
 */
package com.obdemex.main.Model.Responses;

public class RecommendationData {

}
