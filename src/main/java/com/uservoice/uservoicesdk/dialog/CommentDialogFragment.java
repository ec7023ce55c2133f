package com.uservoice.uservoicesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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

    public static class PostCommentSuccessEvent {
        private Comment comment;

        public PostCommentSuccessEvent(Comment comment) {
            this.comment = comment;
        }

        public Comment getComment() {
            return comment;
        }
    }

    public static class PostCommentFailureEvent {
    }

    public static CommentDialogFragment getInstance(Forum forum, Suggestion suggestion) {
        CommentDialogFragment f = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(Forum.class.getName(), forum);
        args.putParcelable(Suggestion.class.getName(), suggestion);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Forum forum = getArguments().getParcelable(Forum.class.getName());
        final Suggestion suggestion = getArguments().getParcelable(Suggestion.class.getName());
        final Context context = getActivity().getApplicationContext();
        final ForumService forumService = new ForumService(context);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_dialog_comment, null);
        final EditText commentText = (EditText) view.findViewById(R.id.uv_comment_edit_text);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uv_post_a_comment)
                .setView(view)
                .setNegativeButton(R.string.uv_cancel, null)
                .setPositiveButton(R.string.uv_post_comment, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = commentText.getText().toString();
                        if (TextUtils.isEmpty(text.trim()))
                            return;
                        String email = UserAccountUtils.getEMail(context);
                        String name = UserAccountUtils.getName(context);
                        forumService.createComment(email, name, forum.getId(), suggestion.getId(), text, new Callback<Comment>() {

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
                })
                .create();
    }
}
