/*
 * Input modes a password view can be set to.
 */
package com.valvirex.android.view.gridpassword;

/**
 * Password Type
 */
public enum PasswordType {
	NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
