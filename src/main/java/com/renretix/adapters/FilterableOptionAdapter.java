/*
 * Lists SelectableOption labels and narrows them with a text search. It keeps two lists: allItems,
 * the full set, and filteredItems, the rows currently shown, which getCount, getItem and getView
 * all read. The filter searches allItems on a worker thread. Back on the UI thread it replaces
 * filteredItems, reports the match count to the PositionCallback and refreshes the list. Both
 * lists start as the same list object passed to the constructor.
 */
package com.renretix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretix.AppResources;
import com.renretix.utils.TextFieldUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterableOptionAdapter extends ArrayAdapter implements Filterable {

	private final Context context;
	/**
	 * Source for every search; filtering reads it but never changes it.
	 */
	private List<SelectableOption> allItems;
	/**
	 * Replaced by each published filter result; its size is what getCount returns.
	 */
	private List<SelectableOption> filteredItems;
	private Filter filter;
	private IndexListener.PositionCallback listener;

	private int highlightColor;
	private int dimColor;

	Typeface lightTypeface;
	Typeface regularTypeface;

	public FilterableOptionAdapter(Context context,
			ArrayList<SelectableOption> items,
			IndexListener.PositionCallback listener) {
		super(context, AppResources.LayoutIds.optionItem, items);
		this.context = context;
		setFilteredItems(items);
		setAllItems(items);
		highlightColor = context.getResources().getColor(
				AppResources.ColorRes.highlightText);
		dimColor = context.getResources().getColor(AppResources.ColorRes.dimText);
		lightTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");

		this.listener = listener;
	}

	/**
	 * Returns from the filtered list, so positions match the rows on screen rather than positions
	 * in the full list.
	 */
	@Override
	public Object getItem(int position) {
		return getOption(position);
	}

	public List<SelectableOption> getFilteredItems() {
		return filteredItems;
	}

	public void setFilteredItems(ArrayList<SelectableOption> countries) {
		this.filteredItems = countries;
	}

	public List<SelectableOption> getAllItems() {
		return allItems;
	}

	public void setAllItems(ArrayList<SelectableOption> allOptions) {
		this.allItems = allOptions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectableOption option = getOption(position);
		OptionViewHolder viewHolder = null;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(AppResources.LayoutIds.optionItem, null);
			viewHolder = new OptionViewHolder();
			viewHolder.titleView = (TextView) convertView
					.findViewById(AppResources.ViewIds.optionText);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(AppResources.ViewIds.optionIcon);
			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.titleView.setTypeface(lightTypeface);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OptionViewHolder) convertView.getTag();
		}
		// Colour, typeface and icon are all set in both branches, so a recycled row does not keep
		// the previous option's look.
		viewHolder.titleView.setText(option.getLabel());

		if (option.isSelected()) {
			viewHolder.titleView.setTextColor(highlightColor);
			viewHolder.titleView.setTypeface(regularTypeface);
			viewHolder.iconView.setImageResource(AppResources.CountryIds.optionCheckedIcon);
		} else {
			viewHolder.titleView.setTextColor(dimColor);
			viewHolder.titleView.setTypeface(lightTypeface);
			viewHolder.iconView.setImageResource(AppResources.CountryIds.optionUncheckedIcon);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return getFilteredItems().size();
	}

	public SelectableOption getOption(int position) {
		return getFilteredItems().get(position);
	}

	/**
	 * Shows the full list again without running the filter. This method does not call
	 * notifyDataSetChanged, so the caller must do so for the change to appear.
	 */
	public void resetFilteredItems() {
		filteredItems = getAllItems();
	}

	/**
	 * One filter is created lazily and then reused for every later search.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new OptionFilter();
		}
		return filter;
	}

	private class OptionFilter extends Filter {

		/**
		 * Called in a worker thread to do the filtering. Return the values
		 * and count in a {@link FilterResults} object.
		 * 
		 * @param constraint
		 *            The constraint supplied in {@link #filter(CharSequence)}
		 * 
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// Searches allItems, so each filter starts from the full list. A null or empty
			// constraint yields the full list.
			if (constraint != null && constraint.length() != 0) {
				List<SelectableOption> tempList = new ArrayList<SelectableOption>();
				// match against the label both with and without accents
				for (SelectableOption option : getAllItems()) {
					// The label and the constraint are both uppercased, so matching ignores case.
					// Only the label is trimmed and only the label goes through TextFieldUtils.
					// For example, constraint ar matches a label Carlos because CARLOS contains
					// AR.
					String optionAcent = option.getLabel().toUpperCase().trim();
					String optionOffAcent = TextFieldUtils
							.removeAccents(optionAcent);
					if (option.getLabel().toUpperCase().trim()
							.contains(constraint.toString().toUpperCase())
							|| optionOffAcent.contains(constraint.toString()
									.toUpperCase())) {
						tempList.add(option);
					}
				}
				filterResults.values = tempList;
				filterResults.count = tempList.size();
			} else {
				filterResults.values = getAllItems();
				filterResults.count = getAllItems().size();
			}
			return filterResults;
		}

		/**
		 * Invoked in the UI thread to publish the filtering results in the user
		 * interface.
		 * 
		 * @param constraint
		 *            Constraint used for filtering
		 * @param results
		 *            Filtered values
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The reference is swapped on the UI thread, so getView never reads a list while it is
			// still being built.
			filteredItems = (List<SelectableOption>) results.values;
			// The listener receives the number of matches, not a position, and it is called before
			// the list is refreshed.
			listener.onPositionChanged(results.count);
			notifyDataSetChanged();
		}
	}

	static class OptionViewHolder {
		TextView titleView;
		ImageView iconView;
	}
}
