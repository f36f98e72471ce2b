/*
 * Holds an order event with its id, product name, amount with currency and status, plus the custom
 * properties kept by EventModel. Fields are final and set only by the constructor, with no checks
 * on the amount or the strings.
 */
package model;

import org.json.JSONObject;

/**
 * 下单事件
 */
public final class OrderEventModel extends EventModel {

    private final String orderId;
    private final String productName;
    /**
     * A double amount; no rounding is applied here.
     */
    private final double amount;
    private final String currency;
    private final String status;

    public OrderEventModel(String orderId, String productName, double amount, String currency, String status, JSONObject customProperties) {
        super(customProperties);
        this.orderId = orderId;
        this.productName = productName;
        this.amount = amount;
        this.currency = currency;
        this.status = status;
    }

    public String getOrderId() { return orderId; }
    public String getProductName() { return productName; }
    public double getAmount() { return amount; }
    public String getCurrency() { return currency; }
    public String getStatus() { return status; }
}
