package com.quaberix.baselibrary.ui.multispinnerfilter;

/**
 * An entry of a multi-select spinner, handed to SpinnerListener. No code reads its fields.
 */
public class KeyPairBoolData {
}
