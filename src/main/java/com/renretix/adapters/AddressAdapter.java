/*
 * Shows a list of Street records as single-line text rows and reuses recycled row views. getView
 * calls createView only when no recycled view is passed in, then always calls bindView. So the
 * fixed colour and typeface are applied once per view, while the text is set on every bind. The
 * row's TextView lookups are cached in a holder stored as the view's tag, and bindView reads that
 * holder back.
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
import com.renretix.model.Street;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Street> {

	/**
	 * Kept alongside the superclass's copy so that getCount can return 0 when the list passed in
	 * is null.
	 */
	private List<Street> items;
	private LayoutInflater inflater;

	private ColorStateList normalTextColor;
	private int selectedTextColor;

	Typeface lightTypeface;
	Typeface regularTypeface;

	public AddressAdapter(Context context, List<Street> items) {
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
	 * With one view type, any recycled convertView was built by createView, so its tag is always
	 * an AddressViewHolder.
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

	protected View createView(int position, ViewGroup parent, Street item) {
		AddressViewHolder viewHolder = new AddressViewHolder();
		View convertView = inflater.inflate(AppResources.LayoutIds.textItem, null);

		viewHolder.addressText = (TextView) convertView
				.findViewById(AppResources.ViewIds.itemText);
		viewHolder.container = (LinearLayout) convertView
				.findViewById(AppResources.ViewIds.itemContainer);

		viewHolder.addressText.setTextColor(normalTextColor);
		viewHolder.addressText.setTypeface(lightTypeface);

		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Picks the text in order. The country is used when it is set; otherwise name and number are
	 * joined by a space when a number is set; otherwise the name is shown alone. For example, a
	 * name Main with number 12 and no country shows Main 12.
	 */
	protected void bindView(View convertView, Street item, int position) {
		AddressViewHolder viewHolder = (AddressViewHolder) convertView.getTag();

		if (item.getCountry() != null)
			viewHolder.addressText.setText(item.getCountry());
		else if (item.getNumber() != null)
			viewHolder.addressText.setText(item.getName() + " "
					+ item.getNumber());
		else
			viewHolder.addressText.setText(item.getName());
	}
	
	private static class AddressViewHolder {
		LinearLayout container;
		TextView addressText;
	}
}
