/*
 * Purchase record that extends the order data in OrderEventModel with the product bought, how
 * many, an int pay status code and a failure reason. All fields are public finals set once in the
 * constructor, and the getters return them unchanged.
 */
package model;

import org.json.JSONObject;

/**
 * An order with the product bought and the payment's outcome.
 */
public class PurchaseEventModel extends OrderEventModel {
    public final String productId;
    public final String productName;
    public final int productNum;
    public final int payStatus;
    public final String failReason;

    public PurchaseEventModel(String orderId, double payAmount, String currencyType, String payType, String productId,
                              String productName, int productNum, int payStatus, String failReason,
                              JSONObject customProperties) {
        // Order id, amount, currency and pay type go up to OrderEventModel, as do the custom
        // properties, which this class does not keep itself; the fifth superclass argument is
        // always null from here.
        super(orderId, payAmount, currencyType, payType, null, customProperties);
        this.productId = productId;
        this.productName = productName;
        this.productNum = productNum;
        this.payStatus = payStatus;
        this.failReason = failReason;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductNum() {
        return productNum;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getFailReason() {
        return failReason;
    }
}
