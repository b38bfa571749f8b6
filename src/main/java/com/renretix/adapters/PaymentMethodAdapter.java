/*
 * Displays a grouped list in which HeaderItem entries and Area entries share one row layout. An
 * entry whose isValid returns true is drawn as a highlighted header on a transparent background.
 * Any other entry is cast to Area: its code picks the background piece and divider, and its
 * enabled flag picks highlight or normal text. Background drawable ids are looked up by name once
 * in the constructor.
 */
package com.renretix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretix.AppResources;
import com.renretix.model.Area;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class PaymentMethodAdapter extends BaseInflaterAdapter<Validatable> {

	private ColorStateList normalTextColor;
	private int selectedTextColor;
	private int aloneBackground;
	private int topBackground;
	private int middleBackground;
	private int bottomBackground;
	private int transparentBackground;

	Typeface lightTypeface;
	Typeface regularTypeface;

	public PaymentMethodAdapter(Context context, ArrayList<Validatable> items) {
		super(context, items);
		normalTextColor = context.getResources().getColorStateList(
				AppResources.CountryIds.listTextColor);
		selectedTextColor = context.getResources().getColor(
				AppResources.ColorRes.highlightText);
		lightTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");

		try {
			aloneBackground = getDrawableId("mp_alone_background", context);
			topBackground = getDrawableId("mp_top_background", context);
			middleBackground = getDrawableId("country_middle_background",
					context);
			bottomBackground = getDrawableId("country_bottom_background",
					context);
			transparentBackground = getDrawableId("mp_background_transparent", context);
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	/**
	 * Looks up a drawable id by name in the app package; an unknown name gives 0 from
	 * getIdentifier, and an exception is logged and also gives 0.
	 */
	private int getDrawableId(String name, Context context) {
		int id = 0;
		try {
			id = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
		} catch (Exception e) {
			Log.e("DeliveryApp", "Failure to get drawable id.", e);
		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentViewHolder viewHolder;
		Validatable item = getItem(position);
		if (convertView == null) {
			viewHolder = new PaymentViewHolder();
			convertView = inflater.inflate(AppResources.LayoutIds.groupedRow, null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(AppResources.ViewIds.rowTitle);
			viewHolder.leftLayout = (RelativeLayout) convertView
					.findViewById(AppResources.ViewIds.rowLeftLayout);
			viewHolder.backgroundLayout = (RelativeLayout) convertView
					.findViewById(AppResources.ViewIds.rowBackground);
			viewHolder.divider = (View) convertView
					.findViewById(AppResources.ViewIds.rowDivider);
			viewHolder.titleView.setTypeface(lightTypeface);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PaymentViewHolder) convertView.getTag();
		}

		// Raised before the branch, so the title draws above the background layout for every kind
		// of row.
		viewHolder.titleView.bringToFront();

		if (item.isValid()) {// Header
			// A valid entry must be a HeaderItem, otherwise this cast throws ClassCastException.
			HeaderItem headerItem = (HeaderItem) item;
			viewHolder.titleView.bringToFront();
			viewHolder.backgroundLayout.setBackgroundResource(transparentBackground);
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.titleView.setTextColor(selectedTextColor);
			viewHolder.titleView.setTypeface(regularTypeface);
			viewHolder.titleView.setText(headerItem.getTitle());
		} else {
			Area city = (Area) item;
			// The divider is made visible first. So a code other than top, middle, bottom or alone
			// ends with the divider shown, while the background stays as the recycled view last
			// had it.
			viewHolder.divider.setVisibility(View.VISIBLE);
			if (city.getCode().equals("top")) {
				viewHolder.backgroundLayout.setBackgroundResource(topBackground);
				viewHolder.divider.setVisibility(View.VISIBLE);
			} else if (city.getCode().equals("middle")) {
				viewHolder.divider.setVisibility(View.VISIBLE);
				viewHolder.backgroundLayout
						.setBackgroundResource(middleBackground);
			} else if (city.getCode().equals("bottom")) {
				viewHolder.backgroundLayout.setBackgroundResource(bottomBackground);
				viewHolder.divider.setVisibility(View.GONE);
			} else if (city.getCode().equals("alone")) {
				viewHolder.backgroundLayout.setBackgroundResource(aloneBackground);
				viewHolder.divider.setVisibility(View.GONE);
			} 

			// Both branches set colour and typeface, so a recycled row loses the previous entry's
			// style.
			if (city.isEnabled()) {
				viewHolder.titleView.setTextColor(selectedTextColor);
				viewHolder.titleView.setTypeface(regularTypeface);
			} else {
				viewHolder.titleView.setTextColor(normalTextColor);
				viewHolder.titleView.setTypeface(lightTypeface);
			}

			viewHolder.titleView.setText(city.getName());
		}

		return convertView;
	}

	static class PaymentViewHolder {
		TextView titleView;
		RelativeLayout leftLayout;
		RelativeLayout backgroundLayout;
		View divider;
	}
}
