/*
 * Builds the bug-report notice: HTML text with a privacy policy link and a checkbox that gates the
 * OK button. OK sends the ACTION_BUG_REPORT broadcast. The button starts disabled each time the
 * dialog is shown and is enabled only while the box is ticked.
 */
package com.teltario.userfeedback.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltario.userfeedback.R;

/**
 * Before a bug report: the privacy notice; once "I know" is ticked, OK asks the bug-report app to collect it.
 */
public class PrivacyPolicyDialogFragment extends DialogFragment {
    /**
     * Implicit broadcast action. Whichever receiver is registered for it picks up the request.
     */
    public static final String ACTION_BUG_REPORT = "com.teltario.userfeedback.settings.BUG_REPORT";

    public static PrivacyPolicyDialogFragment newInstance() {
        return new PrivacyPolicyDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bugreport_dialog, null);
        TextView description = (TextView) view.findViewById(R.id.dialog_description);
        // bugreport_privacy is formatted with the policy address and link text, and fromHtml turns
        // the result into styled text containing a link.
        description.setText(Html.fromHtml(getString(R.string.bugreport_privacy,
                getString(R.string.privacy_policy_website), getString(R.string.privacy_policy))));
        // Without LinkMovementMethod, the link in the text would not respond to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.send_bugreport_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This handler is reachable only while the checkbox is ticked, because the
                        // button is disabled otherwise.
                        getActivity().sendBroadcast(new Intent(ACTION_BUG_REPORT));
                    }
                })
                .create();
        ((CheckBox) view.findViewById(R.id.i_know_checkbox)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // Follows the checkbox both ways, so unticking disables OK again.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(checked);
                    }
                });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shown) {
                // AlertDialog buttons exist only once the dialog is shown, and getButton returns
                // null before that, so the initial disabling has to happen here.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        // The listeners above capture this dialog, so they act on the same instance that is
        // returned.
        return dialog;
    }
}
