/*
 * Payment order with ID, total fee and notify URL.
 */
package com.obvolia.ringtonemanager.entity;

public class VipOrder{
    public String orderId;
    public String totalFee;
    public String notifyUrl;
}
