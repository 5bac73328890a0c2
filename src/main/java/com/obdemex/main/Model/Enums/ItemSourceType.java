/*
 * Holds a single item source, Manual, whose public code field is 1.
 */
package com.obdemex.main.Model.Enums;

public enum ItemSourceType {

  Manual(1);

  public int code;

  ItemSourceType(int val) {
    code = val;
  }
}
