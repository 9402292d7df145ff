/*
 * Command that buys the given tone through CRBTManager.purchaseCRBT with the entered number and
 * code; on a zero result the manager appends the tone to its list and notifies listeners. toString
 * gives the label.
 */
package com.obvolia.ringtonemanager.crbt;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.js.RingJsInterface.SongData;

public class SubmitPurchaseRingCmd extends BaseSubmitCmd {
    private SongData mSongData = null;

    public SubmitPurchaseRingCmd(SongData songData) {
        mSongData = songData;
    }

    @Override
    protected int doCmdImpl(String phoneNumber, String validationCode) {
        return CRBTManager.getInstance().purchaseCRBT(phoneNumber,
                validationCode, mSongData);
    }

    public String toString() {
        return Utils.getString(R.string.buy_crbt);
    }
}
