package com.renretix.adapters;

import com.renretix.model.DeliveryTime;

/**
 * Item que representa un valor de tiempo de entrega
 *
 */
public class OptionItem2 {
	/**
	 * Mutable so the list can flip selection in place and then refresh the adapter without
	 * rebuilding items.
	 */
	private boolean selected;
	private DeliveryTime option;
	
	/**
	 * Constructor del item
	 * @param selected Indica si esta seleccionado
	 * @param option El valor de tiempo de entrega que se muestra
	 */
	public OptionItem2(boolean selected, DeliveryTime option) {
		// The option is held by reference; the adapter reads its name on every getView.
		super();
		this.selected = selected;
		this.option = option;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public DeliveryTime getOption() {
		return option;
	}
	
}
