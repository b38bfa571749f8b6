/*
 * Shows Address2 records as single-line text rows. getView calls createView only when no recycled
 * view is given, then always runs bindView. So the fixed styling happens once per view and the
 * address text is set on every bind. The TextView lookups live in a holder stored as the view's
 * tag.
 */
package com.renretix.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretix.AppResources;
import com.renretix.model.Address2;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Address2> {

	/**
	 * Read by getCount, which returns 0 when this list is null.
	 */
	private List<Address2> items;
	private LayoutInflater inflater;

	private ColorStateList normalTextColor;
	private int selectedTextColor;

	Typeface lightTypeface;
	Typeface regularTypeface;

	public OrderAdapter(Context context, List<Address2> items) {
		super(context, AppResources.ViewIds.itemText, items);
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int i) {
		return 0;
	}

	/**
	 * With a single view type, every recycled view came from createView and carries an
	 * OrderViewHolder tag.
	 */
	@Override
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {

		View view = convertView;

		if (view == null)
			view = createView(position, parent, getItem(position));

		bindView(view, getItem(position), position);

		return view;
	}

	protected View createView(int position, ViewGroup parent, Address2 item) {
		OrderViewHolder viewHolder = new OrderViewHolder();
		View convertView = inflater.inflate(AppResources.LayoutIds.textItem, null);

		viewHolder.summaryView = (TextView) convertView
				.findViewById(AppResources.ViewIds.itemText);
		viewHolder.container = (LinearLayout) convertView
				.findViewById(AppResources.ViewIds.itemContainer);

		viewHolder.summaryView.setTextColor(normalTextColor);
		viewHolder.summaryView.setTypeface(lightTypeface);

		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Builds the street and door number separated by a space, then area, city, state and country
	 * separated by commas. For example, Main, 12, Centro, Springfield, North and Land give Main
	 * 12, Centro, Springfield, North, Land. A null field appears as the text null, because string
	 * concatenation converts it that way.
	 */
	protected void bindView(View convertView, Address2 item, int position) {
		OrderViewHolder viewHolder = (OrderViewHolder) convertView.getTag();
		viewHolder.summaryView.setText(item.getStreet() + " " + item.getDoorNumber() + ", "
				+ item.getArea() + ", " + item.getCity() + ", " + item.getState() + ", "
				+ item.getCountry());
	}

	private static class OrderViewHolder {
		LinearLayout container;
		TextView summaryView;
	}
}
