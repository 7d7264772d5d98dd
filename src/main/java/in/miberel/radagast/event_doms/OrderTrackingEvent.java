/*
 * Wraps one OrderData. Its getter is named getOrderTrackingData but returns that same field.
 */
package in.miberel.radagast.event_doms;

import in.miberel.radagast.orders.doms.OrderData;

public class OrderTrackingEvent {

    private OrderData orderData;

    public OrderTrackingEvent(OrderData orderData) {
        this.orderData = orderData;
    }

    public OrderData getOrderTrackingData() {
        return orderData;
    }

}
