/*
 * Serializable account identity: names, image links, status and gender codes, and the account ID.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class AccountOwner implements Serializable {
	
	
	private static final long serialVersionUID = -7704349777131220175L;
	/**
	 * Maps each gender to an int code: Male to 0 and Female to 1.
	 */
	public static enum Gender{
		Male(0) ,
		Female(1);
		public int Code;
		private Gender(int val) {Code = val;}
	}
	  
	public String firstName;
	public String lastName;
	
	public String profileImageURL;
	public String thumbImageURL;
	public int statusID;
	public int GenderID;
	
	public long accountID;
	public long accountID() { return accountID; }
	
			
	/**
	 * Joins the first and last name with one space. When lastName is null it returns firstName
	 * alone, e.g. Ann and null give Ann.
	 */
	public String getFullName() {		
		return (lastName!=null? firstName + " " +lastName : firstName);
	}
		
}
