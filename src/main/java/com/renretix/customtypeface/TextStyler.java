package com.renretix.customtypeface;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

/**
 * Gives a whole text the look of a text appearance style.
 */
public class TextStyler {

	public static SpannableString apply(Context context, String text, int styleRes) {
		SpannableString styled = new SpannableString(text);
		// The span runs from 0 to the full length; EXCLUSIVE_EXCLUSIVE keeps text later inserted
		// at either end unstyled.
		styled.setSpan(new TextAppearanceSpan(context, styleRes), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}
}
