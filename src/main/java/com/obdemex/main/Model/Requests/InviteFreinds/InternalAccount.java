/*
 * Holds one invitee account: an external identifier, a list of internal identifiers, and a first
 * and last name, with a bracketed text form.
 */
package com.obdemex.main.Model.Requests.InviteFreinds;

import java.util.ArrayList;

public class InternalAccount {
	public String externalAccountIdentifier = "";
	public ArrayList<String> internalAccountIdentifiers;

	public String firstName;
	public String lastName;

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show here.
	 * externalAccountIdentifier keeps its initial value until it is set directly.
	 */
	public InternalAccount(
			ArrayList<String> internalAccountIdentifier,
			String firstName, String lastName) {
		internalAccountIdentifiers = internalAccountIdentifier;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	/**
	 * Builds four bracketed groups, e.g. (x) ([a, b]) (Ann) (Lee). The list prints through
	 * ArrayList.toString, and a null field prints as null.
	 */
	public String toString() {
		String string = "(" + externalAccountIdentifier + ") ("
				+ internalAccountIdentifiers + ") " +
				"(" + firstName + ") (" + lastName + ")";
		return string;
	}
}
