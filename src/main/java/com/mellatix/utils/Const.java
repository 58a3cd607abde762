/*
 * Holds the currency symbols as a shared, mutable array.
 */
package com.mellatix.utils;

public class Const {

  public static String[] currencies = new String[]{"€", "$", "£", "₺"};
}
