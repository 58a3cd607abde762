package com.mellatix.utils.multispinnerfilter;

/**
 * The entry type SpinnerListener names. MultiSpinner calls no listener, so nothing makes one.
 */
public class KeyPairBoolData {
}
