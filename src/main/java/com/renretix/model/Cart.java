/*
 * Holds the products chosen for an order, in the order they were added, and derives totals from
 * them. addProduct merges a product equal to a stored one by adding its quantity to the stored
 * entry; otherwise it appends the product. Equality here means the same id, options, selected
 * details and note, as MenuProduct.equals decides. getTotal sums subtotals after discount,
 * getBaseTotal sums them before discount, and getTotalQuantity sums quantities. The one-line
 * methods at the end return these same values under other names.
 */
package com.renretix.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class Cart implements Serializable {

	/**
	 * This is the list that getProducts and getSelectedProducts return, so callers that modify it
	 * change the cart.
	 */
	private ArrayList<MenuProduct> products;

	public Cart() {

		products = new ArrayList<MenuProduct>();

	}

	public boolean hasProducts() {
		return !products.isEmpty();
	}

	public ArrayList<MenuProduct> getProducts() {
		return products;
	}

	/**
	 * Returns the last matching position, or -1 when nothing matches.
	 */
	public int indexOfProduct(MenuProduct pro) {
		int index = -1;

		for (int cont = 0; cont < products.size(); cont++) {
			if (pro.equals(products.get(cont)))
				index = cont;
		}

		return index;
	}

	/**
	 * Returns false only when an exception is thrown. A merge returns true even though nothing is
	 * appended. Example: the cart holds a burger with quantity 2 and an equal burger with quantity
	 * 3 is added. The result is one entry with quantity 5, and the added instance is not stored.
	 */
	public boolean addProduct(MenuProduct pro) {
		try {
			if (!hasProducts()) {
				Log.i("Cart", "add first product to the cart. " + pro.toString());
				return products.add(pro);
			} else {
				if (!products.contains(pro)) {
					Log.i("Cart", "cart not contains the product with same options " + pro.toString());
					return products.add(pro);
				} else {
					// indexOf and contains both use MenuProduct.equals, so the first equal entry
					// receives the added quantity.
					MenuProduct proAnt = products.get(products.indexOf(pro));
					proAnt.setQuantity(proAnt.getQuantity() + pro.getQuantity());
					Log.i("Cart", "cart has contains the product " + proAnt.toString());
					Log.i("Cart", "and the options are equals ");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Each term is the price without discount times the quantity, so this is the total before
	 * discount; getSubtotal also returns it.
	 */
	public Double getBaseTotal() {
		double baseTotal = (Double) 0.0;

		for (MenuProduct product : products) {
			baseTotal = baseTotal + product.getBaseSubtotal();
		}

		return baseTotal;
	}
	/**
	 * Uses getFinalPrice, so the discount of each discounted product is applied. An empty cart
	 * yields 0.0.
	 */
	public Double getTotal() {
		double total = (Double) 0.0;

		for (MenuProduct product : products) {
			total = total + product.getSubtotal();
		}

		return total;
	}

	public void clear() {
		products.clear();

	}

	/**
	 * ArrayList throws IndexOutOfBoundsException for an index outside 0 to size-1.
	 */
	public MenuProduct removeProduct(int index) {
		return products.remove(index);
	}

	public int getTotalQuantity() {
		int quantity = 0;

		for (MenuProduct product : products) {
			quantity = quantity + product.getQuantity();
		}

		return quantity;
	}

	// The screens ask the same things under these names.
	public void clearProducts() { clear(); }
	public void reset() { clear(); }
	public int getProductIndex(MenuProduct pro) { return indexOfProduct(pro); }
	public ArrayList<MenuProduct> getSelectedProducts() { return products; }
	public Double getSubtotal() { return getBaseTotal(); }
	public int getCount() { return getTotalQuantity(); }
	public int getItemCount() { return getTotalQuantity(); }
	public int getId() { return getTotalQuantity(); }
	public int getSessionTime() { return getTotalQuantity(); }
	public int getSessionTimeout() { return getTotalQuantity(); }
}
