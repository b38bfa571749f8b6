/*
 * Wraps a Restaurant with per-row UI state: a checked flag, a comment and a selected index, which
 * start as false, empty and -1. toString returns the restaurant's own text, so anything that shows
 * this object through toString shows the restaurant.
 */
package com.renretix.adapters;

import com.renretix.model.Restaurant;

public class SelectableOrder {
  private Restaurant order;
  private boolean checked = false;
  private String comment = "";
  private int selectedIndex = -1;

  public SelectableOrder(Restaurant order) {
    this.order = order;
  }

  public Restaurant getOrder() {
    return order;
  }

  @Override
  public String toString() {
    return order.toString();
  }

  public boolean getChecked() {
    return this.checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }
}
