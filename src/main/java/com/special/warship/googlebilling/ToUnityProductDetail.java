/*
 * Public-field holder for one product's id, text, price string, micros and currency.
 */
package com.special.warship.googlebilling;

public class ToUnityProductDetail {
    public String productId;
    public String title;
    public String description;
    public long price_amount_micros;
    public String price;
    public String price_currency_code;
}
