/*
 * Plain holder, with no Gson keys and no Serializable, for an order's id, status, status source
 * and timeout flag, with the order itself carried as one String. Each field is reached through a
 * plain getter and setter.
 */
package in.miberel.radagast.orders.doms;

public class OrderStagingData {

    private String orderId;
    private Integer orderStatus;
    private Integer orderStatusSource;
    /**
     * Kept as a String rather than an OrderData object; this class does no parsing of it.
     */
    private String orderData;
    private boolean orderTimeout = false;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isOrderTimeout() {
        return orderTimeout;
    }

    public void setOrderTimeout(boolean orderTimeout) {
        this.orderTimeout = orderTimeout;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getOrderStatusSource() {
        return orderStatusSource;
    }

    public void setOrderStatusSource(Integer orderStatusSource) {
        this.orderStatusSource = orderStatusSource;
    }

    public String getOrderData() {
        return orderData;
    }

    public void setOrderData(String orderData) {
        this.orderData = orderData;
    }
}
