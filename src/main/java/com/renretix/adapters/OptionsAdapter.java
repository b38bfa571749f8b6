/*
 * Binds a list of OptionItem values to rows of one layout, reusing each row's TextView through a
 * ViewHolder kept in the view's tag. Both colours are read from resources once in the constructor.
 * Each bind then paints the label bold in the single selected colour, or normal weight with the
 * colour state list, so a reused row never keeps the previous item's style.
 */
package com.renretix.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renretix.AppResources.ColorRes;
import com.renretix.AppResources.CountryIds;
import com.renretix.AppResources.LayoutIds;
import com.renretix.AppResources.ViewIds;

import java.util.ArrayList;

public class OptionsAdapter extends ArrayAdapter<OptionItem> {
    private final Context context;
    private final ArrayList<OptionItem> items;

    private int selectedColor;
    /**
     * A colour state list, so unselected text can change with the view's state, unlike the fixed
     * selectedColor.
     */
    private ColorStateList unselectedColors;

    public OptionsAdapter(Context context, ArrayList<OptionItem> items) {
        super(context, LayoutIds.A, items);
        this.context = context;
        this.items = items;

        Resources resources = context.getResources();

        selectedColor = resources.getColor(ColorRes.d);
        unselectedColors = resources.getColorStateList(CountryIds.X);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionItem item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout_ attributes on the XML root are not
            // applied.
            convertView = inflater.inflate(LayoutIds.A, null);

            holder = new ViewHolder();

            holder.label = (TextView) convertView.findViewById(ViewIds.hj);

            // The holder rides in the tag so the else branch can skip findViewById on recycled
            // rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(item.getLabel());
        if (item.isSelected()) {
            holder.label.setTextColor(selectedColor);
            holder.label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            holder.label.setTextColor(unselectedColors);
            holder.label.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView label;
    }
}
