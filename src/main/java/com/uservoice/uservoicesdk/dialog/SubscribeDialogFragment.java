/*
 * A dialog that collects an email and name and subscribes them to one suggestion of one forum.
 * getInstance stores the forum and suggestion, onCreateDialog builds the prefilled form, and
 * onStart hooks the subscribe button to subscribe. A successful request shows a toast. A completed
 * submission only dismisses, so it never cancels the target.
 */
package com.uservoice.uservoicesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.util.CommonUtils;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks for the user's email and name, then subscribes to the suggestion.
 * On cancel or failure the target fragment (a DialogInterface) is cancelled, so it can revert its toggle.
 */
public class SubscribeDialogFragment extends DialogFragment {

    private EditText emailText;
    private EditText nameText;

    public static SubscribeDialogFragment getInstance(Forum forum, Suggestion suggestion) {
        SubscribeDialogFragment f = new SubscribeDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(Forum.class.getName(), forum);
        args.putParcelable(Suggestion.class.getName(), suggestion);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_dialog_subscribe, null);
        emailText = (EditText) view.findViewById(R.id.uv_email);
        nameText = (EditText) view.findViewById(R.id.uv_name);
        emailText.setText(UserAccountUtils.getEMail(getActivity()));
        nameText.setText(UserAccountUtils.getName(getActivity()));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uv_subscribe_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.uv_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel, not dismiss, so that onCancel runs and the target is told.
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.uv_subscribe, null)
                .create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog; only after that does getButton return the button.
        super.onStart();
        // set here, so that a bad email keeps the dialog open
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subscribe();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs for the cancel button and the back key. A plain dismiss, as after subscribing, does
        // not reach this method.
        super.onCancel(dialog);
        cancelTarget(getTargetFragment());
    }

    final void subscribe() {
        String email = emailText.getText().toString().trim();
        String name = nameText.getText().toString().trim();
        // Only the email is checked, so the name may be empty. A bad address keeps the dialog
        // open.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getString(R.string.uv_msg_bad_email_format));
            return;
        }
        Forum forum = getArguments().getParcelable(Forum.class.getName());
        Suggestion suggestion = getArguments().getParcelable(Suggestion.class.getName());
        // The context and target are captured now, because the fragment is dismissed before the
        // callback runs and could not look them up then.
        final Context context = getActivity().getApplicationContext();
        final Fragment target = getTargetFragment();
        // true asks for a subscription, not for its removal.
        new ForumService(context).subscribeSuggestion(email, name, forum.getId(), suggestion.getId(), true, new Callback<JsonElement>() {

            @Override
            public void success(JsonElement jsonElement, Response response) {
                CommonUtils.showShortToast(context, R.string.uf_sdk_msg_subscribe_success);
            }

            @Override
            public void failure(RetrofitError error) {
                cancelTarget(target);
            }
        });
        dismiss();
    }

    /**
     * Does nothing for a null target or for one that is not a DialogInterface.
     */
    private static void cancelTarget(Fragment target) {
        if (target instanceof DialogInterface) {
            ((DialogInterface) target).cancel();
        }
    }
}
