/*
 * One chosen product option: its id, a price amount and whether it changes the price.
 */
package com.renretix.model.request;

import java.io.Serializable;

public class ProductOption implements Serializable {

    /**
     * Travels in JSON under the key productOption.
     */
    Long id;
    Double amount;
    boolean modifiesPrice;

    @Override
    public String toString() {
        return "productOption [id=" + getId() + "]";
    }

    /**
     * Options match on id alone, and OptionGroup.equals relies on this to compare option lists.
     */
    @Override
    public boolean equals(Object obj) {
        ProductOption option = (ProductOption) obj;
        return (this.getId().equals(option.getId()));
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public boolean isModifiesPrice() {
        return modifiesPrice;
    }
}
