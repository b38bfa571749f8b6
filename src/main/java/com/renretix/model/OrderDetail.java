/*
 * Holds one order line as read back: the product, its chosen option groups, quantity, unit price
 * and subtotal, which OrderDetailParser2 fills from the keys of the same names.
 */
package com.renretix.model;

import com.renretix.model.request.OptionGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail implements Serializable {

    MenuProduct product;

    ArrayList<OptionGroup> optionGroups;

    Integer quantity;

    Double unitPrice;

    Double subtotal;

    public Integer getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        // Leaves optionGroups out of the printed form.
        return "OrderDetail [menuProduct=" + getProduct() + ", quantity="
                + getQuantity() + ", subtotal=" + subtotal + ", unitPrice="
                + unitPrice + "]";
    }

    public MenuProduct getProduct() {
        return product;
    }

    public ArrayList<OptionGroup> getOptionGroups() {
        return optionGroups;
    }
}
