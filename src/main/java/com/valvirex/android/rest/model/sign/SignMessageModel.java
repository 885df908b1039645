/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.valvirex.android.rest.model.sign;

public class SignMessageModel{
}
