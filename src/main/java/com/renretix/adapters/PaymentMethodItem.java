/*
 * Mutable selected flag paired with a fixed payment method name; PaymentMethodAdapter2 compares
 * that name to choose which input rows to show.
 */
package com.renretix.adapters;

public class PaymentMethodItem {
  private boolean selected;
  private String text;

  public PaymentMethodItem(boolean selected, String text) {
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
