/*
 * A dialog that collects a comment, with the poster's email and name, and sends it for one
 * suggestion of one forum. getInstance stores the forum and suggestion in the arguments,
 * onCreateDialog builds the form prefilled from the saved account, and onStart hooks the post
 * button to post. post checks the email, sends the comment through ForumService and closes the
 * dialog; the outcome reaches subscribers later as a success or failure event.
 */
package com.uservoice.uservoicesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks for a comment on a suggestion and posts it; the result goes out on the EventBus.
 */
public class CommentDialogFragment extends DialogFragment {

    /**
     * Posted on the default EventBus with the comment the server returned.
     */
    public static class PostCommentSuccessEvent {
        private Comment comment;

        public PostCommentSuccessEvent(Comment comment) {
            this.comment = comment;
        }

        public Comment getComment() {
            return comment;
        }
    }

    /**
     * Posted on the default EventBus when the request fails; it carries no error detail.
     */
    public static class PostCommentFailureEvent {
    }

    /**
     * The only way to supply the arguments that post reads. A fragment made with the bare
     * constructor has none, and post would throw.
     */
    public static CommentDialogFragment getInstance(Forum forum, Suggestion suggestion) {
        CommentDialogFragment f = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(Forum.class.getName(), forum);
        args.putParcelable(Suggestion.class.getName(), suggestion);
        f.setArguments(args);
        return f;
    }

    private EditText commentText;
    private EditText emailText;
    private EditText nameText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because the AlertDialog attaches the view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_dialog_comment, null);
        commentText = (EditText) view.findViewById(R.id.uv_comment_edit_text);
        emailText = (EditText) view.findViewById(R.id.uv_email);
        nameText = (EditText) view.findViewById(R.id.uv_name);
        emailText.setText(UserAccountUtils.getEMail(getActivity()));
        nameText.setText(UserAccountUtils.getName(getActivity()));
        // asked for once, as the subscribe dialog asks: the comment is posted under them
        if (emailText.length() > 0) {
            view.findViewById(R.id.uv_account).setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uv_post_a_comment)
                .setView(view)
                .setNegativeButton(R.string.uv_cancel, null)
                .setPositiveButton(R.string.uv_post_comment, null)
                .create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and getButton has no button to return before that, so
        // the listener must be set after it.
        super.onStart();
        // set here, so that a bad email keeps the dialog open
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    final void post() {
        String email = emailText.getText().toString().trim();
        // The email is checked even when the account row is hidden; a failing address keeps the
        // dialog open with the error shown.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getString(R.string.uv_msg_bad_email_format));
            return;
        }
        String text = commentText.getText().toString();
        // Blank text (only spaces) sends nothing, yet the dialog still closes below. The text goes
        // out untrimmed, while the name is trimmed.
        if (!TextUtils.isEmpty(text.trim())) {
            Forum forum = getArguments().getParcelable(Forum.class.getName());
            Suggestion suggestion = getArguments().getParcelable(Suggestion.class.getName());
            // The application context keeps the request independent of the dialog, which is
            // dismissed before the answer arrives.
            new ForumService(getActivity().getApplicationContext()).createComment(email, nameText.getText().toString().trim(),
                    forum.getId(), suggestion.getId(), text, new Callback<Comment>() {

                @Override
                public void success(Comment comment, Response response) {
                    EventBus.getDefault().post(new PostCommentSuccessEvent(comment));
                }

                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(new PostCommentFailureEvent());
                }
            });
        }
        // The dialog is dismissed at once, not on the answer, so the events are the only sign of
        // the result.
        dismiss();
    }
}
