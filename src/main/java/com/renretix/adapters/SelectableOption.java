/*
 * A label paired with a changeable selected flag; FilterableOptionAdapter styles each row by the
 * flag and searches on the label.
 */
package com.renretix.adapters;

public class SelectableOption {

	private boolean selected;
	private String label;

	public SelectableOption(boolean selected, String label) {
		super();
		this.selected = selected;
		this.label = label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLabel() {
		return label;
	}

}
