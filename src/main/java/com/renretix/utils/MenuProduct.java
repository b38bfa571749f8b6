package com.renretix.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renretix.adapters.OrderAdapter;
import com.renretix.model.Address2;

import java.util.ArrayList;

/**
 * Picker shown when a Brazilian CEP search finds several addresses (not the menu product of
 * com.renretix.model): one row per address; tapping a row closes the dialog and hands the address
 * on.
 */
public class MenuProduct extends Dialog {

	public interface CepSelectedListener {
		public void onCepSelected(Address2 address, int position);
	}

	// The same callback under the name the second search screen uses.
	public interface ProductSelectionListener extends CepSelectedListener {
	}

	private final ListView cepList;
	private ArrayList<Address2> ceps;
	private CepSelectedListener listener;

	public MenuProduct(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cepList = new ListView(context);
		cepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes first, even when no listener is set.
				dismiss();
				if (listener != null) {
					// setCepResults must run before a row can be tapped; position indexes that
					// same list.
					listener.onCepSelected(ceps.get(position), position);
				}
			}
		});
		setContentView(cepList);
	}

	public void setCepResults(ArrayList<Address2> ceps) {
		this.ceps = ceps;
		// The adapter gets the same list, so rows and ceps stay index for index.
		cepList.setAdapter(new OrderAdapter(getContext(), ceps));
	}

	public void setCeps(ArrayList<Address2> ceps) {
		setCepResults(ceps);
	}

	public void setCepSelectedListener(CepSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * A ProductSelectionListener is a CepSelectedListener, so both setters fill one slot and the
	 * last call wins.
	 */
	public void setListener(ProductSelectionListener listener) {
		setCepSelectedListener(listener);
	}
}
