/*
 * Serializable shipping rule holding a from/to amount range, a shipping amount and a percentage
 * flag, filled by ShippingParser through its package-private fields; getMinAmount, getMaxAmount
 * and getValue return from, to and shippingAmount under other names.
 */
package com.renretix.model;

import java.io.Serializable;

public class Shipping implements Serializable {

    double  to;

    boolean percentage;

    double  shippingAmount;

    double  from;

    public Shipping() {
    }

    public double getTo() {
        return to;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public double getShippingAmount() {
        return shippingAmount;
    }

    public double getFrom() {
        return from;
    }

    public double getMinAmount() { return from; }
    public double getMaxAmount() { return to; }
    public double getValue() { return shippingAmount; }
}
