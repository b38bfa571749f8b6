/*
 * Display text paired with a mutable selected flag, which SelectableItemAdapter reads to choose
 * the row's color, weight and check icon.
 */
package com.renretix.adapters;

public class SelectableItem {
	private boolean selected;
	private String text;
	
	public SelectableItem(boolean selected, String text) {
		this.selected = selected;
		this.text = text;
	}
	
	public boolean getSelected() {
		return this.selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getText() {
		return this.text;
	}
}
