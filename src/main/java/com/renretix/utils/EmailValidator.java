package com.renretix.utils;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks e-mail addresses typed by the user.
 */
public class EmailValidator {

	/**
	 * True when the text, without surrounding blanks, is an e-mail address.
	 */
	public static boolean isValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean isValid(EditText field) {
		// Reads the text as shown when called; isValid(String) trims it.
		return isValid(field.getText().toString());
	}
}
