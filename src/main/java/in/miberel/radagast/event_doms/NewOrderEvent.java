/*
 * Event that carries a single OrderData reference. Receivers share that reference and can replace
 * it through the setter.
 */
package in.miberel.radagast.event_doms;

import in.miberel.radagast.orders.doms.OrderData;

public class NewOrderEvent {
    private OrderData orderDisplayData;

    /**
     * The reference is stored as given, with no copy.
     */
    public NewOrderEvent(OrderData orderDisplayData) {
        this.orderDisplayData = orderDisplayData;
    }

    public OrderData getOrderDisplayData() {
        return orderDisplayData;
    }

    public void setOrderDisplayData(OrderData orderDisplayData) {
        this.orderDisplayData = orderDisplayData;
    }
}
