/*
 * Outgoing order as the client builds it, with public fields that OrderRequestWriter serializes;
 * equality and printing look only at the order lines.
 */
package com.renretix.model.request;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderRequest implements Serializable {

    public Long address;
    public String addressPhone;
    public Double amountNoDiscount;
    public Long paymentMethod;
    public Double paymentAmount;
    public Boolean pickup;
    public Double shippingAmount;
    public Double totalAmount;
    public String notes;
    public String paymentNotes;
    public Integer discount;
    public String discountNotes;
    public String application;
    public String applicationVersion;
    public String clientGuid;
    public TrackingData trackingData;
    public String deliveryDate;
    public Long repeatedOrderId;
    public ArrayList<OrderDetailRequest> orderDetails = new ArrayList<OrderDetailRequest>();
    public Long restaurant;

    /**
     * Two orders are equal when their detail lists match in order; that comparison goes down to
     * option groups and then to option ids, so product and quantity never count.
     */
    @Override
    public boolean equals(Object obj) {
        OrderRequest order = (OrderRequest) obj;
        return this.orderDetails.equals(order.orderDetails);
    }

    @Override
    public String toString() {
        // Details are joined with no separator, and each one starts with a space, e.g. " Order
        // [OrderDetails= OrderDetail [options=[...]] OrderDetail [options=[...]]]".
        String details = "";
        for (int i = 0; i < orderDetails.size(); i++) {
            details += orderDetails.get(i);
        }
        return " Order" + " [OrderDetails=" + details + "]";
    }

}
