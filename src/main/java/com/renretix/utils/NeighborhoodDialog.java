package com.renretix.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renretix.adapters.AddressAdapter;
import com.renretix.model.Street;

import java.util.ArrayList;

/**
 * Picker shown when an address search finds several streets: one row per street (its formatted
 * label, else name and number); tapping a row closes the dialog and hands the street on.
 */
public class NeighborhoodDialog extends Dialog {

	public interface StreetSelectionListener {
		public void onStreetSelected(Street street, int position);
	}

	private final ListView streetList;
	private ArrayList<Street> streets;
	private StreetSelectionListener listener;

	public NeighborhoodDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		streetList = new ListView(context);
		streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes first, even when no listener is set.
				dismiss();
				if (listener != null) {
					// setStreets must run before a row can be tapped; position indexes the list
					// given to the adapter.
					listener.onStreetSelected(streets.get(position), position);
				}
			}
		});
		setContentView(streetList);
	}

	public void setStreets(ArrayList<Street> streets) {
		this.streets = streets;
		// The adapter gets the same list, so rows and streets stay index for index.
		streetList.setAdapter(new AddressAdapter(getContext(), streets));
	}

	public void setStreetSelectionListener(StreetSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * The same slot as setStreetSelectionListener; the last listener set wins.
	 */
	public void setListener(StreetSelectionListener listener) {
		setStreetSelectionListener(listener);
	}
}
