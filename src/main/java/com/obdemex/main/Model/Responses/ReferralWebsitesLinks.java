/*
 * Referral link entry: boxed ID, sequence number, mobile and standard image links, the link, a
 * caption, and a price flag with highest and lowest prices as doubles.
 */
package com.obdemex.main.Model.Responses;

public class ReferralWebsitesLinks {
	public Number itemWebsiteLinkID;
	public int seq ;
	public String mobileWebsiteImage;
	public String linkURL;
	public String websiteImage;
	public String websiteCaption;
	public boolean isIncludePrice;
	public double highestPrice;
	public double lowestPrice;
}
