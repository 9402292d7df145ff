/*
 * Shows a full-screen dialog built the same way as the open-ringback dialog, but from the
 * dialog_fragment_open_rbt_verify layout; its cancel icon clears the blur view and closes it.
 */
package com.obvolia.ringtonemanager.module.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;

/**
 * 验证彩铃是否开通成功的弹窗
 */
public class OpenRbtVerifyDialogFragment extends BaseBlurDialogFragment {
    public static OpenRbtVerifyDialogFragment newInstance() {
        return new OpenRbtVerifyDialogFragment();
    }

    /**
     * Uses the simple class name as the fragment tag, so the FragmentManager can find the dialog
     * by that name.
     */
    public static void show(FragmentManager fm) {
        newInstance().show(fm, OpenRbtVerifyDialogFragment.class.getSimpleName());
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_open_rbt_verify, null);
        dialog.setContentView(view);

        view.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeBlurView is called before dismiss, matching the cancel order of the other
                // dialogs shown here.
                removeBlurView();
                dismiss();
            }
        });
        view.findViewById(R.id.ivComfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return dialog;
    }
}
