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
 * Adaptador para presentar una lista de Strings con seleccion multiple
 * 
 */
public class TextItemAdapter extends ArrayAdapter<TextItem> {
	 
	private final Context context;	
	private final ArrayList<TextItem> items;
	private int selectedColor;
	private ColorStateList textColors;
	
	/**
	 * Constructor del adaptador
	 * @param context El contexto donde uso el adaptador
	 * @param items La lista actualizable de todos los items a mostrar
	 */
	public TextItemAdapter(Context context, ArrayList<TextItem> items) 
	{
		// The same layout id is inflated again in getView, so both must name the same row layout.
		super(context, AppResources.LayoutIds.selectableTextItem, items);
		this.context = context;
		this.items = items;
		this.selectedColor = context.getResources().getColor(AppResources.ColorRes.selectedText);
		this.textColors = context.getResources().getColorStateList(AppResources.CountryIds.optionTextColor);
	}
	
	static class TextItemViewHolder {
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
		TextItemViewHolder holder;
		TextItem item = getItem(position);
		
		// Recycled rows carry their holder in the tag, so findViewById runs only once per inflated
		// row.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.LayoutIds.selectableTextItem, null);
			holder = new TextItemViewHolder();
			holder.label = (TextView)convertView.findViewById(AppResources.ViewIds.optionText);
			convertView.setTag(holder);
		}
		else {
			holder = (TextItemViewHolder)convertView.getTag();
		}
		
		// Both branches below set color and typeface, so a recycled row never keeps the previous
		// item's style.
		holder.label.setText(item.getText());
		
		if(item.isSelected()) {
			holder.label.setTextColor(selectedColor);
			holder.label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		}
		else {
			holder.label.setTextColor(this.textColors);
			holder.label.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}
		
		return convertView;
	}
}
