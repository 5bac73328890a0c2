/*
 * Declares a class with no fields and no methods.
 */
package com.obdemex.main.Model;

public class OnEditClick {
}
