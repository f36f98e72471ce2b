/*
 * Holds a purchase event: order and product ids, amount and currency, quantity and unit price,
 * status, pay type and product name, plus the custom properties kept by EventModel. All fields are
 * final and set once by the constructor.
 */
package model;

import org.json.JSONObject;

/**
 * 支付事件
 */
public final class PurchaseEventModel extends EventModel {

    private final String orderId;
    private final String productId;
    private final double amount;
    private final String currency;
    private final int quantity;
    private final double price;
    private final String status;
    private final String payType;
    private final String productName;

    /**
     * No relation between amount, quantity and price is checked; for example, quantity 2 at price
     * 5.0 with amount 12.0 is stored unchanged.
     */
    public PurchaseEventModel(String orderId, String productId, double amount, String currency, int quantity, double price, String status, String payType, String productName, JSONObject customProperties) {
        super(customProperties);
        this.orderId = orderId;
        this.productId = productId;
        this.amount = amount;
        this.currency = currency;
        this.quantity = quantity;
        this.price = price;
        this.status = status;
        this.payType = payType;
        this.productName = productName;
    }

    public String getOrderId() { return orderId; }
    public String getProductId() { return productId; }
    public double getAmount() { return amount; }
    public String getCurrency() { return currency; }
    public int getQuantity() { return quantity; }
    public double getPrice() { return price; }
    public String getStatus() { return status; }
    public String getPayType() { return payType; }
    public String getProductName() { return productName; }
}
