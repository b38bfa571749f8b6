package com.renretix.customtypeface;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two-part texts for buttons and notices: a label on the first line in one typeface and a value
 * on the next in another, the value also taking a text appearance style (for example a grey
 * "Required" until the value is filled in).
 */
public class CustomTypefaceText {

	/**
	 * Matches the first number followed by a percent sign, with one optional space, such as "10%",
	 * "7.5%" or "2,5 %".
	 */
	private static final Pattern PERCENTAGE = Pattern.compile("\\d+([.,]\\d+)?\\s?%");

	/**
	 * "label\nvalue": the label in labelSpan (and labelStyle when not 0), the value in valueSpan
	 * and valueStyle. With an empty value only the label is shown, taking labelStyle, or valueStyle
	 * when labelStyle is 0.
	 */
	private static SpannableString labelAndValue(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int labelStyle, int valueStyle) {
		// A null or empty value gives the label alone. The label itself must not be null.
		if (value == null || value.length() == 0) {
			SpannableString text = new SpannableString(label);
			text.setSpan(labelSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			int style = labelStyle != 0 ? labelStyle : valueStyle;
			if (style != 0) {
				text.setSpan(new TextAppearanceSpan(context, style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return text;
		}
		SpannableString text = new SpannableString(label + "\n" + value);
		// For example, label "Phone" and value "123" give "Phone\n123" with valueStart 6. The line
		// break at 5 gets no span.
		int valueStart = label.length() + 1;
		text.setSpan(labelSpan, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (labelStyle != 0) {
			text.setSpan(new TextAppearanceSpan(context, labelStyle), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setSpan(valueSpan, valueStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (valueStyle != 0) {
			text.setSpan(new TextAppearanceSpan(context, valueStyle), valueStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	/**
	 * This and the other wrappers below, up to buildStyledText, do the same thing. All pass
	 * labelStyle 0, so the label takes only its typeface.
	 */
	public static SpannableString createOptionText(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int valueStyle) {
		return labelAndValue(context, label, value, labelSpan, valueSpan, 0, valueStyle);
	}

	public static SpannableString formatOptionLabel(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int valueStyle) {
		return labelAndValue(context, label, value, labelSpan, valueSpan, 0, valueStyle);
	}

	public static SpannableString formatCommentLabel(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int valueStyle) {
		return labelAndValue(context, label, value, labelSpan, valueSpan, 0, valueStyle);
	}

	public static SpannableString buildPaymentText(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int valueStyle) {
		return labelAndValue(context, label, value, labelSpan, valueSpan, 0, valueStyle);
	}

	public static SpannableString buildPhoneText(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int valueStyle) {
		return labelAndValue(context, label, value, labelSpan, valueSpan, 0, valueStyle);
	}

	public static SpannableString buildNoteText(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int valueStyle) {
		return labelAndValue(context, label, value, labelSpan, valueSpan, 0, valueStyle);
	}

	public static SpannableString buildAddressText(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int valueStyle) {
		return labelAndValue(context, label, value, labelSpan, valueSpan, 0, valueStyle);
	}

	public static SpannableString buildStyledText(Context context, String label, String value, TypefaceSpan labelSpan,
			TypefaceSpan valueSpan, int labelStyle, int valueStyle) {
		return labelAndValue(context, label, value, labelSpan, valueSpan, labelStyle, valueStyle);
	}

	/**
	 * A text that already holds its line break ("Quantity:\n3"): the first line in firstSpan, the
	 * rest in restSpan.
	 */
	public static SpannableString formatLabel(Context context, String text, TypefaceSpan firstSpan, TypefaceSpan restSpan) {
		SpannableString styled = new SpannableString(text);
		// For example, "Quantity:\n3" gives lineEnd 9. firstSpan covers 0 to 9, and restSpan
		// covers 9 to 11, line break included.
		int lineEnd = firstLineEnd(text);
		styled.setSpan(firstSpan, 0, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A text without a line break gets firstSpan alone.
		if (lineEnd < text.length()) {
			styled.setSpan(restSpan, lineEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return styled;
	}

	/**
	 * The information message: its first line (the title) in boldSpan, the rest in lightSpan,
	 * all at fontSize dp.
	 */
	public static SpannableString createSpannable(Context context, String text, TypefaceSpan boldSpan, TypefaceSpan lightSpan,
			int fontSize) {
		SpannableString styled = formatLabel(context, text, boldSpan, lightSpan);
		// The size is in dp, because the second argument is true, and it covers the whole text.
		styled.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}

	/**
	 * The cart's discount notice: first line in Roboto Medium, the rest in Roboto Light.
	 */
	public static SpannableString formatDiscountNotice(Context context, String text) {
		return formatLabel(context, text, span(context, "Roboto-Medium"), span(context, "Roboto-Light"));
	}

	/**
	 * The cart's minimum order notice: the amount line in Roboto Medium, the delivery note after
	 * the line break in Roboto Light.
	 */
	public static SpannableString formatMinimumOrder(Context context, String text) {
		return formatLabel(context, text, span(context, "Roboto-Medium"), span(context, "Roboto-Light"));
	}

	/**
	 * The cart's service fee text in Roboto Light with its percentage ("10%") in Roboto Medium.
	 */
	public static SpannableString formatServiceFee(Context context, String text) {
		SpannableString styled = new SpannableString(text);
		styled.setSpan(span(context, "Roboto-Light"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Matcher percentage = PERCENTAGE.matcher(text);
		// Only the first percentage gets Roboto Medium. A text without one stays all Roboto Light.
		if (percentage.find()) {
			styled.setSpan(span(context, "Roboto-Medium"), percentage.start(), percentage.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return styled;
	}

	private static int firstLineEnd(String text) {
		int lineBreak = text.indexOf('\n');
		return lineBreak >= 0 ? lineBreak : text.length();
	}

	private static CustomTypefaceSpan span(Context context, String font) {
		// Every call reads fonts/<name>.ttf from the assets again; nothing is cached.
		return new CustomTypefaceSpan("", Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf"));
	}
}
