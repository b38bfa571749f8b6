/*
 * Binds Category items to rows that show a name and a count. Enabled items are drawn in the
 * highlight colour and regular typeface. The inflater and getItem come from BaseInflaterAdapter.
 * The holder built on first inflation is kept as the view's tag and reused when a row is recycled.
 */
package com.renretix.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretix.AppResources;
import com.renretix.model.Category;

import java.util.ArrayList;

public class CountryListAdapter extends BaseInflaterAdapter<Category> {

	private ColorStateList normalTextColor;
	private int selectedTextColor;

	Typeface lightTypeface;
	Typeface regularTypeface;

	public CountryListAdapter(Activity context, ArrayList<Category> items) {
		super(context, items);
		normalTextColor = context.getResources().getColorStateList(
				AppResources.CountryIds.listTextColor);
		selectedTextColor = context.getResources().getColor(
				AppResources.ColorRes.highlightText);
		lightTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryViewHolder viewHolder;
		Category item = getItem(position);
		// The typeface set while building the row is overwritten below on every bind, because
		// colour and typeface are reset each time so a recycled row never keeps the previous
		// item's style.
		if (convertView == null) {
			viewHolder = new CountryViewHolder();
			convertView = inflater.inflate(AppResources.LayoutIds.categoryItem, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(AppResources.ViewIds.categoryName);
			viewHolder.countView = (TextView) convertView
					.findViewById(AppResources.ViewIds.categoryCount);
			viewHolder.nameView.setTypeface(lightTypeface);
			viewHolder.countView.setTypeface(lightTypeface);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (CountryViewHolder) convertView.getTag();

		viewHolder.nameView.setText(item.getName());
		// The count is the number of restaurant ids, so a list of four ids shows 4; when there is
		// no list, a fixed placeholder text is shown instead.
		if (item.getRestaurantIds() != null)
			viewHolder.countView.setText(String.valueOf(item
					.getRestaurantIds().size()));
		else
			viewHolder.countView.setText("\ufffd\ufffd\ufffd");

		if (item.isEnabled()) {
			viewHolder.nameView.setTextColor(selectedTextColor);
			viewHolder.countView.setTextColor(selectedTextColor);
			viewHolder.nameView.setTypeface(regularTypeface);
			viewHolder.countView.setTypeface(regularTypeface);
		} else {
			viewHolder.countView.setTextColor(normalTextColor);
			viewHolder.nameView.setTextColor(normalTextColor);
			viewHolder.countView.setTypeface(lightTypeface);
			viewHolder.nameView.setTypeface(lightTypeface);
		}

		return convertView;

	}

	static class CountryViewHolder {
		TextView nameView;
		TextView countView;
	}
}
