/*
 * Callback through which an order row reports an accept (true) or reject (false) tap for its
 * order.
 */
package com.renretix.adapters;

import com.renretix.model.Order;

public interface OrderListeners {
    public interface OrderActionListener {
        public void onAction(Order order, boolean accept);
    }
}
