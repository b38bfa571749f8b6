package com.renretix.adapters;

/**
 * Item que representa un String con seleccion multiple
 * 
 */
public class TextItem {
	/**
	 * Mutable so multiple selection can be toggled in place before refreshing the adapter.
	 */
	private boolean selected;
	private String text;
	
	/**
	 * Constructor del item
	 * @param selected Indica si esta seleccionado
	 * @param text El string mostrado en el item
	 */
	public TextItem(boolean selected, String text) {
		super();
		this.selected = selected;
		this.text = text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getText() {
		return text;
	}
}
