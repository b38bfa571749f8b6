/*
 * Displays a grouped list in which header entries and City entries share one row layout. An entry
 * whose isValid returns true is cast to HeaderItem and drawn as a highlighted title on a
 * transparent background. Any other entry is cast to City, and its label picks a background piece
 * and whether a divider shows. Background drawable ids are looked up by name once in the
 * constructor and reused for every row.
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
import com.renretix.model.City;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class PaymentGroupAdapter extends BaseInflaterAdapter<Validatable> {

	private ColorStateList normalTextColor;
	private int selectedTextColor;
	/**
	 * Drawable resource ids resolved by name; each is 0 when its name is not found.
	 */
	private int aloneBackground;
	private int topBackground;
	private int middleBackground;
	private int bottomBackground;
	private int transparentBackground;

	Typeface lightTypeface;
	Typeface regularTypeface;

	public PaymentGroupAdapter(Context context, ArrayList<Validatable> items) {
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
	 * Resolves a drawable by name in the app's own package at runtime. getIdentifier returns 0 for
	 * an unknown name, and any exception is logged and also yields 0.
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
		PaymentGroupViewHolder viewHolder;
		Validatable item = getItem(position);
		if (convertView == null) {
			viewHolder = new PaymentGroupViewHolder();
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
			viewHolder = (PaymentGroupViewHolder) convertView.getTag();
		}

		// A valid entry that is not a HeaderItem throws ClassCastException on this cast, and
		// nothing here catches it.
		if (item.isValid()) {// Header
			HeaderItem headerItem = (HeaderItem) item;
			viewHolder.titleView.bringToFront();
			viewHolder.backgroundLayout.setBackgroundResource(transparentBackground);
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.titleView.setTextColor(selectedTextColor);
			viewHolder.titleView.setTypeface(regularTypeface);
			viewHolder.titleView.setText(headerItem.getTitle());
		} else {
			City city = (City) item;
			viewHolder.titleView.bringToFront();
			// Top and middle keep the divider to separate the row from the next one; bottom, alone
			// and none hide it. A label outside these five leaves the background and divider as
			// the recycled view last had them.
			if (city.getLabel().equals("top")) {
				viewHolder.backgroundLayout.setBackgroundResource(topBackground);
				viewHolder.divider.setVisibility(View.VISIBLE);
			} else if (city.getLabel().equals("middle")) {
				viewHolder.backgroundLayout
						.setBackgroundResource(middleBackground);
				viewHolder.divider.setVisibility(View.VISIBLE);
			} else if (city.getLabel().equals("bottom")) {
				viewHolder.backgroundLayout.setBackgroundResource(bottomBackground);
				viewHolder.divider.setVisibility(View.GONE);
			} else if (city.getLabel().equals("alone")) {
				viewHolder.backgroundLayout.setBackgroundResource(aloneBackground);
				viewHolder.divider.setVisibility(View.GONE);
			} else if (city.getLabel().equals("none")) {
				viewHolder.backgroundLayout.setBackgroundResource(transparentBackground);
				viewHolder.divider.setVisibility(View.GONE);
			} 

			// Colour and typeface are set in both branches, so a recycled row drops the previous
			// entry's style.
			if (city.isSelected()) {
				viewHolder.titleView.setTextColor(selectedTextColor);
				viewHolder.titleView.setTypeface(regularTypeface);
			} else {
				viewHolder.titleView.setTextColor(normalTextColor);
				viewHolder.titleView.setTypeface(lightTypeface);
			}

			viewHolder.titleView.setText(city.getDisplayName());

		}

		return convertView;
	}

	static class PaymentGroupViewHolder {
		TextView titleView;
		RelativeLayout leftLayout;
		RelativeLayout backgroundLayout;
		View divider;
	}
}
