/*
 * Holds a payment method read by PaymentMethodParser (id, Spanish and Portuguese descriptions,
 * image) plus an amount and label that only the setters change. Sorting goes through compareIds on
 * the id.
 */
package com.renretix.model;

import java.io.Serializable;

public class PaymentMethod implements Serializable, Comparable<Object> { 

	@Override
	public int compareTo(Object another) {
		// The cast means comparing with anything but a PaymentMethod throws ClassCastException.
		return compareIds((PaymentMethod) another);
	}

	Long id;
	String descriptionES;
	String descriptionPT; 	
	String image;
	private Double amount = 0.0;
	private String label = "";
	
	public Long getId() {
		return id;
	}
	public String getDescriptionES() {
		return descriptionES;
	}
	public String getImage() {
		return image;
	}
	
	@Override
	public String toString() {
		return "PaymentMethod [id=" + id + ", descriptionES=" + descriptionES
				+ ", descriptionPT=" + descriptionPT + ", imageURL=" + image + " amount=" + amount + "]";
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double paymentAmount) {
		this.amount = paymentAmount;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDescriptionPT() {
		return descriptionPT;
	}
	
    public int compareIds(PaymentMethod another) {
        // Unboxes both ids, so both must be non-null; it returns -1 only when this id is smaller
        // and 1 in every other case, equal ids included.
        return this.id < another.id ? -1 : 1;
    }

	public String getName() { return descriptionES; }
	public String getPortugueseName() { return descriptionPT; }
	// The note typed for the payment (for cash, the amount paid) is kept as its label.
	public String getNotes() { return label; }
	public void setNotes(String notes) { this.label = notes; }
}
