/*
 * Source of the phone number and validation code that BaseSubmitCmd.doCmd reads.
 */
package com.obvolia.ringtonemanager.crbt;

public interface ValidationCodeContainer {
    public String getPhoneNumber();
    public String getValidationCode();
}
