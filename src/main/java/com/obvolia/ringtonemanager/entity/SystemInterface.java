/*
 * Holds the provider name of the selected SDK.
 */
package com.obvolia.ringtonemanager.entity;

/**
 * SDK类型
 */
public class SystemInterface extends BaseBean {
    public String provider;
}
