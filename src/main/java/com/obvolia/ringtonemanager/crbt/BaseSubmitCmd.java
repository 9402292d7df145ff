/*
 * Runs one submit step with the phone number and validation code read from the container set
 * beforehand; subclasses supply the actual request in doCmdImpl, and a zero result stores the
 * entered number in SystemConfiguration when it differs from the saved one.
 */
package com.obvolia.ringtonemanager.crbt;

import com.obvolia.ringtonemanager.SystemConfiguration;

/**
 * Base class for any command to execute after user input phone number and
 * validation code.
 */
public class BaseSubmitCmd {
    private ValidationCodeContainer mContainer = null;

    /**
     * Must be called before doCmd, which reads the container without a null check.
     */
    public void setValidationCodeContainer(ValidationCodeContainer container) {
        mContainer = container;
    }

    public int doCmd() {
        String phoneNumber = mContainer.getPhoneNumber();
        String validationCode = mContainer.getValidationCode();
        int ret = doCmdImpl(phoneNumber, validationCode);
        if (ret == 0) {
            String phone = SystemConfiguration.getInstance().getPhoneNumber();
            if (!phone.equals(phoneNumber))
                SystemConfiguration.getInstance().setPhoneNumber(phoneNumber);
        }
        return ret;
    }

    /**
     * The default returns 0, so a bare instance counts as success and still saves the number.
     */
    protected int doCmdImpl(String phoneNumber, String validationCode) {
        return 0;
    }
}
