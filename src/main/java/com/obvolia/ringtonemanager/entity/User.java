/*
 * Account details: phone, expiry, ringback status and purchase flag.
 */
package com.obvolia.ringtonemanager.entity;

public class User extends BaseBean {
    public String phone = "";
    public String expired; // 有效期，格式yyyyMMdd...
    public boolean crbtUser; // 是否开通彩铃
    public boolean buyer; // 是否订购过歌曲（开通包月、彩铃）

    public String getFormatExpired() {
        // Splits the first eight characters as 4-2-2, so "yyyyMMdd" becomes "yyyy-MM-dd". A null
        // value, or one shorter than six characters, throws.
        return expired.substring(0, 4) + "-" + expired.substring(4, 6) + "-" + expired.substring(6);
    }

    public class UserInfo {
        public User userInfo;
    }
}
