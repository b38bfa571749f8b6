/*
 * One choice inside an option group, holding an amount and a modifiesPrice flag that MenuProduct
 * reads. False means the amount is added to the price; true makes the amount a candidate to
 * replace the base price. getNameWithAmount builds a display label. equals compares id, amount,
 * the flag and the selected state.
 */
package com.renretix.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.Format;

public class MenuProductOptionDetail implements Serializable {

	/**
	 * Shared by all instances. The pattern "0.##" prints at most two decimals and drops trailing
	 * zeros.
	 */
	private static Format amountFormat = new DecimalFormat("0.##");
	Long id;
	String description;
	private boolean selected = false;
	String name;
	Double amount;
	Boolean modifiesPrice;

	public MenuProductOptionDetail() {

	}

	public MenuProductOptionDetail(String name, double amount, boolean modifiesPrice) {
		this.name = name;
		this.amount = amount;
		this.modifiesPrice = modifiesPrice;
	}

	public Boolean getModifiesPrice() {
		return modifiesPrice;
	}

	public void setModifiesPrice(Boolean modifiesPrice) {
		this.modifiesPrice = modifiesPrice;
	}

	public String getName() {
		return name;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double price) {
		this.amount = price;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The amount is appended only when it is positive, and add-ons get a plus sign. Example:
	 * "Cheese" with amount 1.5, modifiesPrice false and symbol "$" gives "Cheese (+$1.5)". "Large"
	 * with amount 12.0 and modifiesPrice true gives "Large ($12)", because whole amounts print
	 * through intValue.
	 */
	public String getNameWithAmount(String currencySymbol) {
		StringBuffer result;

		result = new StringBuffer(name);
		if (amount != null && amount > 0.0) {
			if (getModifiesPrice() == false) {
				result.append(" (").append("+" + currencySymbol);
			} else
				result.append(" (").append(currencySymbol);
			if (amount - amount.intValue() != 0.0) {
				result.append(amountFormat.format(amount));
			} else {
				result.append(amount.intValue());
			}
			result.append(")");
		}
		return result.toString();
	}

	/**
	 * id, amount and modifiesPrice must be set on this object. The name and description play no
	 * part in the comparison.
	 */
	@Override
	public boolean equals(Object o) {
		boolean same = false;

		if (o != null) {
			MenuProductOptionDetail other = (MenuProductOptionDetail) o;

			if (id.equals(other.getId()) && amount.equals(other.getAmount())
					&& modifiesPrice.equals(other.getModifiesPrice()) && this.selected == other.isSelected())
				same = true;
		}

		return same;
	}

	@Override
	public String toString() {

		return "MenuProductOptionDetail [id=" + id + ", name=" + name + ", amount=" + amount + ", modifiesPrice="
				+ modifiesPrice + ", description=" + description + "]";
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

}
