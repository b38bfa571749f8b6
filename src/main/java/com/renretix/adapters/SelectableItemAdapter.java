/*
 * Shows SelectableItem entries as text rows with an optional check icon, recycling row views
 * through a ViewHolder stored in the view tag. Selected items get a single fixed color and bold
 * default font. Unselected ones use a color state list and normal weight. When hideIcon is true
 * the icon is removed in both states; otherwise unselected rows keep its space invisible so the
 * text stays aligned with selected rows.
 */
package com.renretix.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretix.AppResources;

import java.util.ArrayList;

public class SelectableItemAdapter extends ArrayAdapter<SelectableItem> {
	
	private final Context context;
    private final ArrayList<SelectableItem> items;
    private int selectedColor;
    /**
     * A state list, so unselected text can change color with view state such as pressed, while
     * selected text keeps one color.
     */
    private ColorStateList unselectedColors;
    private boolean hideIcon = false;
	
	public SelectableItemAdapter(Context context,
			ArrayList<SelectableItem> items, boolean hideIcon)
	{
		// The layout id also goes to ArrayAdapter, but getView inflates the row itself.
		super(context, AppResources.LayoutIds.selectable_item_row, items);
		this.context = context;
		this.items = items;
		this.hideIcon = hideIcon;
		
		selectedColor = context.getResources().getColor(AppResources.ColorRes.selected_item_text);
		unselectedColors = context.getResources().getColorStateList(AppResources.CountryIds.item_text_selector);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SelectableItem item = getItem(position);
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(AppResources.LayoutIds.selectable_item_row, null);
			holder = new ViewHolder();
			holder.textView =
					(android.widget.TextView) convertView.findViewById(AppResources.ViewIds.selectable_item_text);
			holder.imageView =
					(android.widget.ImageView) convertView.findViewById(AppResources.ViewIds.selectable_item_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every visual property is set in both branches, because a recycled row may still carry
		// the other state's color, weight or icon.
		holder.textView.setText(item.getText());
		if (item.getSelected()) {
			holder.textView.setTextColor(selectedColor);
			// Passing Typeface.DEFAULT with a style resets the font family too, not only the
			// weight.
			holder.textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			
			if (hideIcon) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(AppResources.CountryIds.item_selected_check);
			}
		} else {
			holder.textView.setTextColor(unselectedColors);
			holder.textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			
			if (hideIcon) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's width, so unselected text lines up
				// with selected text.
				holder.imageView.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
