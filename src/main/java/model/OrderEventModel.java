/*
 * Holds one order: its id, amount paid with currency type, payment type, status and custom
 * properties. All are final and set by the constructor in that order.
 */
package model;

import org.json.JSONObject;

public class OrderEventModel {
    public final String orderId;
    /**
     * Kept as a binary double, so an amount such as 0.1 may not be stored exactly.
     */
    public final double payAmount;
    public final String currencyType;
    public final String payType;
    public final String status;
    public final JSONObject customProperties;

    /**
     * currencyType comes before payType and both are strings, so swapping them still compiles.
     */
    public OrderEventModel(String orderId, double payAmount, String currencyType, String payType, String status,
                           JSONObject customProperties) {
        this.orderId = orderId;
        this.payAmount = payAmount;
        this.currencyType = currencyType;
        this.payType = payType;
        this.status = status;
        this.customProperties = customProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getPayType() {
        return payType;
    }

    public String getStatus() {
        return status;
    }
}
