package com.renretix.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renretix.AppResources;

import java.util.ArrayList;

/**
 * Adaptador para presentar las distintas opciones de tipo DeliveryTime (OptionItem2)
 *
 */
public class OptionAdapter  extends ArrayAdapter<OptionItem2> {
	 
	private final Context context;	
	private final ArrayList<OptionItem2> items;
	private int selectedColor;
	private ColorStateList textColors;
	
	/**
	 * Constructor del adaptador
	 * @param context El contexto donde uso el adaptador
	 * @param items La lista actualizable de todos los items a mostrar
	 */
	public OptionAdapter(Context context, ArrayList<OptionItem2> items) 
	{
		// The same layout id is inflated again in getView, so the row layout passed here and there
		// must stay in step.
		super(context, AppResources.LayoutIds.selectableTextItem, items);
		this.context = context;
		this.items = items;
		// Colors are read once here; a theme change after construction is not reflected until a
		// new adapter is built.
		this.selectedColor = context.getResources().getColor(AppResources.ColorRes.selectedText);
		this.textColors = context.getResources().getColorStateList(AppResources.CountryIds.optionTextColor);
	}
	
	static class OptionViewHolder {
		TextView label;
	}
	
	/**
	 * Se genera la vista de cada item, reutilizando los ya generados durante el ciclo
	 * @param position La posicion del item en la lista
	 * @param convertView El item mismo
	 * @param parent El padre de los items
	 * @return El item ya configurado
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionViewHolder holder;
		OptionItem2 item = getItem(position);
		
		// Recycled rows carry their holder in the tag, so findViewById runs only once per inflated
		// row.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.LayoutIds.selectableTextItem, null);
			holder = new OptionViewHolder();
			holder.label = (TextView)convertView.findViewById(AppResources.ViewIds.optionText);
			convertView.setTag(holder);
		}
		else {
			holder = (OptionViewHolder)convertView.getTag();
		}
		
		// Every recycled row is fully restyled below, because a row last used for a selected item
		// would otherwise keep bold text.
		holder.label.setText(item.getOption().getName());
		
		if(item.isSelected()) {
			holder.label.setTextColor(selectedColor);
			holder.label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		}
		else {
			holder.label.setTextColor(textColors);
			holder.label.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}
		
		return convertView;
	}
}
