/*
 * Declares an empty public class with no fields or methods.
 */
package com.quaberix.msgframework.utils;

public class BaseResponse {
}
