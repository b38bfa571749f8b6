/*
 * A chosen option group on an order line, holding a quantity, a group id and the selected
 * ProductOption list, which OptionGroupParser reads and writes.
 */
package com.renretix.model.request;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionGroup implements Serializable {

    int quantity;
    Long productOptionGroup;
    ArrayList<ProductOption> options;

    /**
     * Equality rests only on the options lists, which compare element by element and in order
     * through ProductOption.equals on ids; quantity and productOptionGroup are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        OptionGroup menuProductOption = (OptionGroup) obj;
        return menuProductOption.getOptions().equals(getOptions());
    }

    @Override
    public String toString() {
        return "optionGroups [options=" + getOptions().toString() + "]";
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Long getProductOptionGroup() {
        return productOptionGroup;
    }

    public void setProductOptionGroup(Long productOptionGroup) {
        this.productOptionGroup = productOptionGroup;
    }

    public ArrayList<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<ProductOption> options) {
        this.options = options;
    }
}
