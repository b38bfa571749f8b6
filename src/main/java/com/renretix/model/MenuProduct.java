/*
 * A menu item with a base price, a quantity that starts at 1, an optional note, a discount
 * percentage and groups of options whose selected details change the price. getFinalPrice and
 * getPriceWithoutDiscount walk the options the same way and differ only in whether the discount is
 * applied. getSubtotal and getBaseSubtotal multiply those prices by quantity for Cart. equals
 * decides when Cart merges two entries by comparing id, option groups, selected details and note.
 */
package com.renretix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuProduct implements Serializable {

	Long id;
	String name;
	Integer defaultCount;
	Double price;
	String description;
	String code;
	Integer extraCount;
	boolean discounted;
    /**
     * The constructor sets this to 1, and Cart adds to it when merging equal products.
     */
    private Integer quantity;
    private String note;
	private boolean available = true;

	/**
	 * A percentage, applied only while discounted is true and the value is above 0.
	 */
	private double discount = 0;

	/**
	 * Starts empty. setOptions can replace it with null, which both price methods check for.
	 */
	ArrayList<MenuProductOption> options = new ArrayList<MenuProductOption>();

	public MenuProduct() {
		setQuantity(1);
	}

	public String getDescription() {
		return description;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public ArrayList<MenuProductOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<MenuProductOption> options) {
		this.options = options;
	}

	public Double getPrice() {
		return price;
	}
    /**
     * Options with quantity 0 or 1 contribute the details flagged selected, and other options
     * contribute their selectedDetails list. A detail whose modifiesPrice is false is added on top
     * of the price. Any other detail competes to be the highest positive amount, and when such a
     * maximum exists it replaces the base price. Example: price 10 with a replacing detail of 12,
     * an add-on of 2 and a 10 discount on a discounted product gives 12 + 2 = 14, then 14 - 1.4 =
     * 12.6. With no replacing detail the price before discount is 10 + 2 = 12.
     */
    public Double getFinalPrice() {
        double finalPrice = price.doubleValue();
        // From here on, price is this local sum of add-on amounts and no longer the field; the
        // field's value is already in finalPrice.
        double price = 0;
        double priceMax = 0;

        if ( this.options != null )
            for (MenuProductOption option : this.options) {
				if (option.getQuantity() == 1 || option.getQuantity() == 0) {
					for (MenuProductOptionDetail detail : option.getDetails()) {
						if (detail.isSelected()) {

							if (detail.getModifiesPrice() != null && detail.getModifiesPrice() == false) {
								price += detail.getAmount().doubleValue();
							} else {
								if ( detail.getAmount() > 0.0 && detail.getAmount() > priceMax )
									priceMax = detail.getAmount();
							}
						}

					}
				} else {
                    if ( option.getSelectedDetails() != null ) {
                        for (MenuProductOptionDetail detail : option.getSelectedDetails()) {
                            if (detail.getModifiesPrice() == false)
                                price += detail.getAmount().doubleValue();
                            else {
                                if ( detail.getAmount() > 0.0 && detail.getAmount() > priceMax )
                                    priceMax = detail.getAmount();
                            }
                        }
                    }
                }
            }
        if (priceMax != 0.0) finalPrice = priceMax + price;
        else finalPrice += price;
        // Example: 14 with discount 10 gives 14 - 140 / 100 = 12.6.
        if (isDiscounted() && getDiscount() > 0)finalPrice = finalPrice - ((finalPrice * discount) / 100);
        return finalPrice;
    }

	public void setPrice(Double price) {
		this.price = price;
	}

	public boolean isDiscounted() {
		return discounted;
	}

	public void setDiscounted(boolean discounted) {
		this.discounted = discounted;
	}


    public Integer getQuantity() {
		return quantity;
	}

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }


	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String toString() {
		String s = "";

		if (this.options != null) {
			for (int cont = 0; cont < this.options.size(); cont++)
				s += " " + options.toString();
		}

		return "MenuProduct [id=" + id + ", name=" + name + ", count=" + quantity + "]" + s;

	}

	/**
	 * Example: a final price of 12.6 with quantity 2 gives 25.2.
	 */
	public double getSubtotal() {
		return getFinalPrice() * getQuantity();
	}

	public double getBaseSubtotal() {
		return getPriceWithoutDiscount() * getQuantity();
	}

	/**
	 * Checks run in order: a null argument or a different id gives false. Next, each option list
	 * must contain the other, using MenuProductOption.equals. Then the selected detail lists at
	 * each position must contain each other or both be null. Last, the notes must both be null or
	 * be equal. This product needs a non-null id.
	 */
	@Override
	public boolean equals(Object o) {
		boolean same = false;

		if (o != null) {

			MenuProduct other = (MenuProduct) o;

			if (getId().equals(other.getId())) {

				ArrayList<MenuProductOption> options = getOptions();
				ArrayList<MenuProductOption> others = other.getOptions();

				if (options.containsAll(others) && others.containsAll(options)) {

					// Options are paired by index, so equal option lists held in different orders
					// are compared position by position.
					for (int cont = 0; cont < options.size(); cont++) {
						if (options.get(cont).getSelectedDetails() != null
								&& others.get(cont).getSelectedDetails() != null) {
							if (!options.get(cont).getSelectedDetails()
									.containsAll(others.get(cont).getSelectedDetails())
									|| !others.get(cont).getSelectedDetails()
											.containsAll(options.get(cont).getSelectedDetails())) {

								return same;
							}
						} else if (options.get(cont).getSelectedDetails() != null
								&& others.get(cont).getSelectedDetails() == null
								|| options.get(cont).getSelectedDetails() == null
										&& others.get(cont).getSelectedDetails() != null) {
							return same;
						}
					}

					String note = this.getNote();
					String othersNote = other.getNote();
					if ((note != null && othersNote == null) || (this.getNote() == null && othersNote != null)
							|| (note != null && othersNote != null && !note.equals(othersNote))) {
						return same;
					} else
						same = true;
				}
			}
		}

		return same;
	}
	public Integer getExtraCount() {
		return extraCount;
	}

	/**
	 * Returns the last option with the given id, or null when none matches. Every option needs a
	 * non-null id.
	 */
	public MenuProductOption getOptionById(Long id) {
		MenuProductOption toReturn = null;

		for (MenuProductOption option : options) {
			if (option.getId().equals(id)) {
				toReturn = option;
			}
		}

		return toReturn;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}
    /**
     * Same walk as getFinalPrice without the discount step. In the example there, the result is
     * 14.
     */
    public Double getPriceWithoutDiscount() {
        double finalPrice = price.doubleValue();
        double price = 0;
        double priceMax = 0;
		if ( this.options != null )
			for (MenuProductOption option : this.options) {
				if (option.getQuantity() == 1 || option.getQuantity() == 0) {
					for (MenuProductOptionDetail detail : option.getDetails())
						if (detail.isSelected()) {
                            if (detail.getModifiesPrice() == false)
                                price += detail.getAmount().doubleValue();
							else {
								if ( detail.getAmount() > 0.0 && detail.getAmount() > priceMax )
									priceMax = detail.getAmount();
							}
						}
				} else {
					if ( option.getSelectedDetails() != null ) {
						for (MenuProductOptionDetail detail : option.getSelectedDetails()) {
							if (detail.getModifiesPrice() == false)
                                price += detail.getAmount().doubleValue();
                            else {
                                if ( detail.getAmount() > 0.0 && detail.getAmount() > priceMax )
                                    priceMax = detail.getAmount();
                            }
						}
					}
				}
			}
        if (priceMax != 0.0) finalPrice = priceMax + price;
        else finalPrice += price;

        return finalPrice;
    }

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getNotes() { return note; }
	public ArrayList<MenuProductOption> getOptionGroups() { return options; }
	public Double getUnitPrice() { return getFinalPrice(); }
}
