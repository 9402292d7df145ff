/*
 * Command that registers the entered phone number for CRBT through CRBTManager, with a localized
 * label from toString.
 */
package com.obvolia.ringtonemanager.crbt;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.Utils;

public class SubmitRegisterCmd extends BaseSubmitCmd {
    @Override
    protected int doCmdImpl(String phoneNumber, String validationCode) {
        return CRBTManager.getInstance()
                .registerCRBT(phoneNumber, validationCode);
    }

    public String toString() {
        return Utils.getString(R.string.register_crbt);
    }
}
