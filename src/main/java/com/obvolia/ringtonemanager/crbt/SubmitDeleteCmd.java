/*
 * Command for the validation screen that asks CRBTManager to delete the tone whose token is in the
 * given SongData; its result code goes back through BaseSubmitCmd.doCmd, and toString gives the
 * localized label.
 */
package com.obvolia.ringtonemanager.crbt;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.js.RingJsInterface.SongData;

public class SubmitDeleteCmd extends BaseSubmitCmd {
    private SongData mSongData = null;

    public SubmitDeleteCmd(SongData songData) {
        mSongData = songData;
    }

    @Override
    protected int doCmdImpl(String phoneNumber, String validationCode) {
        return CRBTManager.getInstance().deleteCRBT(phoneNumber,
                validationCode, mSongData.token);
    }

    public String toString() {
        return Utils.getString(R.string.delete_crbt);
    }
}
