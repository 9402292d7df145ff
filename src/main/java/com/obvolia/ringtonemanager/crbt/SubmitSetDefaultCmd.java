/*
 * Command that makes the given tone the default through CRBTManager.setDefaultCRBT, passing only
 * its token; on success the manager moves its matching entry to the top of its list. toString
 * gives the localized label.
 */
package com.obvolia.ringtonemanager.crbt;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.js.RingJsInterface.SongData;

public class SubmitSetDefaultCmd extends BaseSubmitCmd {
    private SongData mSongData = null;

    public SubmitSetDefaultCmd(SongData songData) {
        mSongData = songData;
    }

    @Override
    protected int doCmdImpl(String phoneNumber, String validationCode) {
        return CRBTManager.getInstance().setDefaultCRBT(phoneNumber,
                validationCode, mSongData.token);
    }

    public String toString() {
        return Utils.getString(R.string.set_default_crbt);
    }
}
