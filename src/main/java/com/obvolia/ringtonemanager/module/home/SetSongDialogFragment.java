/*
 * Lets the user pick which system slots, phone, SMS and alarm, and which contacts a song is set
 * for. Confirm saves the choice through RingtoneWrapper.setRing and reports it to analytics. The
 * toggles start from the SetRingtone that RingtoneWrapper returns for the song. The static
 * contacts and from fields carry state between this dialog and the contact chooser. When from is
 * non-null, the static contacts decide the contact toggle; when it is null, the list is cleared
 * and then set from the saved settings.
 */
package com.obvolia.ringtonemanager.module.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Contact;
import com.obvolia.ringtonemanager.entity.SetRingtone;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.ringtone.RingtoneWrapper;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌曲设置提示框
 */

public class SetSongDialogFragment extends BaseBlurDialogFragment {

    /**
     * Static and shared across instances. It holds the contacts that confirm writes into
     * srt.contacts, and it can be assigned the saved object's own list.
     */
    public static List<Contact> contacts = new ArrayList<>();
    /**
     * A non-null value makes creation keep the static contacts instead of loading saved ones. The
     * shown code only reads it.
     */
    public static String from = null;

    public SetSongDialogFragment() {
    }

    public static SetSongDialogFragment newInstance() {
        return new SetSongDialogFragment();
    }

    public static void show(FragmentManager fm) {
        newInstance().show(fm, SetSongDialogFragment.class.getSimpleName());
    }

    /**
     * Unlike the no-argument overload, this one puts the song into the arguments, and creation
     * prefers it over playSong.
     */
    public static void show(FragmentManager fm, Song song) {
        SetSongDialogFragment dialogFragment = SetSongDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fm, SetSongDialogFragment.class.getSimpleName());
    }

    private Song song;
    private SetRingtone srt;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_set_rbt, null);
        dialog.setContentView(view);
        // If the dialog was shown without arguments, getArguments() is null and the call throws.
        // The empty catch then keeps playSong as the song.
        song = SongAdapter.playSong;
        try {
            song = (Song) getArguments().getSerializable("song");
        } catch (Exception e) {
        }
        final TextView tvPhoneRing = ViewHelper.findById(view, R.id.tvPhoneRing);
        tvPhoneRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of each of these three views is the only record of the
                // choice, and confirm reads it back.
                v.setSelected(!v.isSelected());
            }
        });
        final TextView tvSmsRing = ViewHelper.findById(view, R.id.tvSmsRing);
        tvSmsRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        final TextView tvClockRing = ViewHelper.findById(view, R.id.tvClockRing);
        tvClockRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        final TextView tvContactRing = ViewHelper.findById(view, R.id.tvContactRing);
        // When from is set, the contact toggle is on only if the static list is non-empty. When
        // from is null, the list is emptied before the saved settings load.
        if (from != null) {
            tvContactRing.setSelected(contacts != null && contacts.size() != 0);
        } else {
            contacts.clear();
        }
        tvContactRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes the dialog and opens the chooser, passing this class.
                keepBlurView();
                dismiss();
                ChooseContactDialogFragment.show(getFragmentManager(), SetSongDialogFragment.class);
            }
        });
        // A null result means nothing is saved for the song. All toggles stay unselected, and
        // confirm creates a new SetRingtone.
        srt = RingtoneWrapper.getInstance().getSetRingtone(song);
        if (srt != null) {
            tvPhoneRing.setSelected(srt.isRingtone);
            tvSmsRing.setSelected(srt.isNotification);
            tvClockRing.setSelected(srt.isAlarm);
            // With from set, the contact state chosen above is left as it is. Otherwise both the
            // toggle and the static list come from the saved contacts.
            if (from == null) {
                tvContactRing.setSelected(srt.contacts != null && srt.contacts.size() > 0);
                contacts = srt.contacts;
            }
        }
        view.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeBlurView();
                dismiss();
            }
        });
        view.findViewById(R.id.ivComfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before saving. The final view references stay readable, so the
                // choices below still come from the toggles.
                removeBlurView();
                dismiss();
                // isNew is true only when srt was created here rather than loaded from saved settings.
                boolean isNew = false;
                if (srt == null) {
                    isNew = true;
                    srt = new SetRingtone();
                }
                srt.isRingtone = tvPhoneRing.isSelected();
                srt.isNotification = tvSmsRing.isSelected();
                srt.isAlarm = tvClockRing.isSelected();
                srt.contacts = contacts;
                RingtoneWrapper.getInstance().setRing(srt, song, isNew);
                // A key is added only for each chosen slot, and each value is srt.title. For
                // example, phone and alarm chosen with no contacts gives the keys ringtone and
                // clock_ring.
                Map<String, String> map = new HashMap<>();
                if (srt.isRingtone)
                    map.put("ringtone", srt.title);
                if (srt.isNotification)
                    map.put("sms_ring", srt.title);
                if (srt.isAlarm)
                    map.put("clock_ring", srt.title);
                if (srt.contacts != null && srt.contacts.size() > 0) {
                    map.put("contact_ring", srt.title);
                }
                MobclickAgent.onEvent(getContext(), "count_song_set_click", map);
            }
        });
        return dialog;
    }
}
