/*
 * Serializable wrapper around an ArrayList of any element type, with a fixed serialVersionUID.
 */
package com.obdemex.main.Control;

import java.io.Serializable;
import java.util.ArrayList;

public class NumbersList implements Serializable {

	private static final long serialVersionUID = 8816262261573266708L;

	public NumbersList() {

	}

	public ArrayList<?> list;
}
