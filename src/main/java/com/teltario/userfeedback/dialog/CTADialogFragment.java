/*
 * Builds an allow/deny dialog whose view is a "don't ask again" checkbox. Either button first
 * stores the answer if the box is ticked. It then calls the matching handler on the host activity,
 * which has to be a BaseFragmentActivity or the cast throws.
 */
package com.teltario.userfeedback.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import com.teltario.userfeedback.BaseFragmentActivity;
import com.teltario.userfeedback.R;

/**
 * China builds: may the app use the network? The answer goes to the host screen; with "don't ask again" ticked it
 * is kept (cta_permission_16: 1 allowed, 0 denied).
 */
public class CTADialogFragment extends DialogFragment {

    public static CTADialogFragment newInstance() {
        return new CTADialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The checkbox is created in code and read only when a button is pressed, so its state at
        // that moment decides whether the answer is stored.
        final CheckBox noNextTime = new CheckBox(getActivity());
        noNextTime.setText(R.string.cta_ckb_no_next_time);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cta_msg_use_network)
                .setView(noNextTime)
                .setPositiveButton(R.string.cta_btn_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 1 means allowed. The answer is stored before the host's handler runs, so
                        // the handler can already read it.
                        remember(noNextTime.isChecked(), 1);
                        ((BaseFragmentActivity) getActivity()).doPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cta_btn_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 means denied. It is stored the same way, only when the box is ticked.
                        remember(noNextTime.isChecked(), 0);
                        ((BaseFragmentActivity) getActivity()).doNegativeClick();
                    }
                })
                .create();
    }

    /**
     * When the box is unticked nothing is stored, so the dialog can be asked again. commit writes
     * synchronously before the caller continues.
     */
    private void remember(boolean noNextTime, int permission) {
        if (noNextTime) {
            getActivity().getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE).edit()
                    .putInt("cta_permission_16", permission).commit();
        }
    }
}
