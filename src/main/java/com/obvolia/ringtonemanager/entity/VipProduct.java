/*
 * Purchasable product with its prices, discount and selection flag.
 */
package com.obvolia.ringtonemanager.entity;

public class VipProduct {
    public String productId;
    public String productName;
    public float price;
    public float discountPrice;
    public float discount;

    public boolean selected;
}
