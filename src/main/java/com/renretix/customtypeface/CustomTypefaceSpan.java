package com.renretix.customtypeface;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws and measures the spanned text in a given Typeface (a font loaded from the assets) rather
 * than in a font family found by name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		// The family name is passed to super, but both overrides set the given typeface instead.
		// Measured width and drawn text therefore match.
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(typeface);
	}
}
