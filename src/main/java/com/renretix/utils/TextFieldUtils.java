package com.renretix.utils;

import android.widget.EditText;

import java.text.Normalizer;

/**
 * Helpers for reading and checking what the user typed.
 */
public class TextFieldUtils {

	public static String getTrimmedText(EditText field) {
		return field.getText().toString().trim();
	}

	/**
	 * A field holding only blanks counts as empty.
	 */
	public static boolean isEmpty(EditText field) {
		return getTrimmedText(field).length() == 0;
	}

	/**
	 * Digits with an optional decimal part after a point: "250", "250.5". Callers turn a decimal
	 * comma into a point first.
	 */
	public static boolean isNumeric(String text) {
		// There is no sign and no comma, and a leading digit is required, so "-5", "250,5" and
		// ".5" all fail.
		return text != null && text.trim().matches("\\d+(\\.\\d+)?");
	}

	/**
	 * An identity card number (Colombia, Venezuela): an optional V or E letter, then 6 to 10
	 * digits; dots, dashes and blanks between them are ignored. "V-12.345.678" is valid.
	 */
	public static boolean isValidDocument(EditText field) {
		// Separators are dropped before the match, and lower case is turned upper, so "v
		// 12.345.678" checks as V12345678.
		String document = getTrimmedText(field).toUpperCase().replaceAll("[.\\- ]", "");
		return document.matches("[VE]?\\d{6,10}");
	}

	/**
	 * Drops the accents: "JOSÉ" gives "JOSE".
	 */
	public static String removeAccents(String text) {
		// NFD splits an accented letter into its base and a combining mark, and the regex removes
		// the marks. "ç" gives "c".
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
