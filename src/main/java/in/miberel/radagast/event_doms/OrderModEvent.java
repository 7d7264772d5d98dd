/*
 * Event that wraps one OrderData, set at construction. There is no setter, so the reference is
 * fixed.
 */
package in.miberel.radagast.event_doms;

import in.miberel.radagast.orders.doms.OrderData;

public class OrderModEvent {
    private OrderData orderDisplayData;
    public OrderModEvent(OrderData orderDisplayData) {
        this.orderDisplayData = orderDisplayData;
    }

    public OrderData getOrderDisplayData() {
        return orderDisplayData;
    }

}
