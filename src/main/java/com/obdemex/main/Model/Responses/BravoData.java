/*
 * Serializable bravo state: stats and balance as strings, plus an isBravoed flag.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class BravoData  implements Serializable {

	private static final long serialVersionUID = 3834534603277647077L;
	public String bravosStats;
	public String bravosBalance;
	public boolean isBravoed;

}
