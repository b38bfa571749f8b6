/*
 * Pairs a display label with a selected flag that callers may flip; getLabel and getText return
 * the same label.
 */
package com.renretix.adapters;

public class OptionItem {
    private boolean selected;
    private String label;

    public OptionItem(boolean selected, String label) {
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

    public String getText() {
        return label;
    }
}
