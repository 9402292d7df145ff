/*
 * Command that gifts the given tone from the phone number entered on the validation screen to
 * mDestPhoneNumber through CRBTManager.presentCRBT; success records an event but leaves the
 * manager's tone list unchanged. toString supplies the localized label.
 */
package com.obvolia.ringtonemanager.crbt;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.js.RingJsInterface.SongData;

public class SubmitGiftCmd extends BaseSubmitCmd {
    private SongData mSongData = null;
    private String mDestPhoneNumber = "";

    public SubmitGiftCmd(String destPhoneNumber, SongData songData) {
        mDestPhoneNumber = destPhoneNumber;
        mSongData = songData;
    }

    @Override
    protected int doCmdImpl(String phoneNumber, String validationCode) {
        return CRBTManager.getInstance().presentCRBT(phoneNumber,
                validationCode, mDestPhoneNumber, mSongData);
    }

    public String toString() {
        return Utils.getString(R.string.present_crbt);
    }
}
