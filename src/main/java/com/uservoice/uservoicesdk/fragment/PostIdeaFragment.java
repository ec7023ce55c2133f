/*
 * Collects a new idea for the forum passed in the arguments and submits it. setupView prefills the
 * email and name fields and shows a category spinner only when the forum has categories. The
 * submit button calls doSubmit, which checks the fields in a fixed order, reports the first
 * problem, and otherwise sends the suggestion through ForumService behind a progress dialog the
 * user cannot cancel. On success it shows a toast and posts PostComplete on the default EventBus.
 * It then pops itself off the back stack at once if resumed, or at the next onResume if paused.
 * Pressing back with a non-empty title asks for confirmation before discarding.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.adapter.SpinnerAdapter;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.event.PostComplete;
import com.uservoice.uservoicesdk.service.ForumService;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostIdeaFragment extends UserVoiceBaseFragment {

    private EditText emailField;
    private EditText nameField;
    private EditText titleField;
    private EditText descriptionField;
    private Spinner categorySelect;
    private ProgressDialog progressDialog;

    /**
     * mPop is true only between onResume and onPause, meaning the back stack can be popped now.
     * mNeedPop records a pop requested while paused.
     */
    boolean mPop, mNeedPop;
    private Forum forum;

    private ForumService forumService;


    /**
     * Replaces the container's content with a new form, using open and close animations. The
     * transaction is added to the back stack under the class name, so back returns to the previous
     * screen.
     */
    public static void startPostIdeaFragment(Forum forum, FragmentActivity activity, int containerID) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit
                        , R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(containerID, PostIdeaFragment.getInstance(forum), PostIdeaFragment.class.getName())
                .addToBackStack(PostIdeaFragment.class.getName()).commit();

    }

    public static PostIdeaFragment getInstance(Forum forum) {
        PostIdeaFragment instance = new PostIdeaFragment();
        Bundle arguments = new Bundle();
        // The forum is stored as a Parcelable keyed by the Forum class name. init reads it back
        // with the same key.
        arguments.putParcelable(Forum.class.getName(), forum);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void init() {
        forum = getArguments().getParcelable(Forum.class.getName());
        forumService = new ForumService(getActivity());
        setTitle(R.string.uf_sdk_topic_form_title);
    }

    @Override
    protected void setupView(View view) {
        emailField = (EditText) findViewById(R.id.email_address);
        emailField.setText(getEMail());

        nameField = (EditText) findViewById(R.id.name);
        nameField.setText(getName());
        titleField = (EditText) findViewById(R.id.topic_text);
        descriptionField = (EditText) findViewById(R.id.topic_description);

        // With no categories, categorySelect stays null and doSubmit sends a null category.
        if (forum.getCategories() != null && forum.getCategories().size() > 0) {
            findViewById(R.id.categoryArea).setVisibility(View.VISIBLE);
            categorySelect = (Spinner) findViewById(R.id.category);
            categorySelect.setAdapter(new SpinnerAdapter(getActivity(), forum.getCategories()));
        }
    }

    @Override
    protected void setupAdapter() {

    }

    @Override
    protected void setupEvent() {
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSubmit();
            }
        });
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_post_idea;
    }

    @Override
    public boolean onBackPressed() {
        // An empty title means there is nothing to lose, so default back handling runs. Otherwise
        // a dialog asks first, and returning true consumes the press. Yes pops and hides the
        // keyboard; No only closes the dialog.
        if (TextUtils.isEmpty(titleField.getText().toString())) {
            return super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_confirm);
            builder.setMessage(R.string.uf_sdk_msg_confirm_discard_topic);
            builder.setPositiveButton(R.string.uv_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    popBackStack();
                    hideKeyboard();
                }
            });
            builder.setNegativeButton(R.string.uv_no, null);
            builder.show();
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPop = false;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog that is still showing so it does not outlive the view. The helper
        // also clears the reference.
        if (progressDialog != null) setSubmitProgressBarVisible(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        mPop = true;
        // Performs a pop left pending by a submission that succeeded while paused. The flag is
        // then reset so the pop happens once.
        if (mNeedPop)
            popBackStack();
        mNeedPop = false;
    }

    /**
     * Checks run in order and stop at the first problem. An empty email, a badly formatted email
     * or an empty title each show an error dialog. After that, the email's local part and the name
     * are checked, and a failure shows an inline error on that field.
     */
    final void doSubmit() {
        final String email = emailField.getText().toString();
        final String title = titleField.getText().toString();
        final String name = nameField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_error);
            builder.setMessage(R.string.uv_msg_user_identity_validation);
            builder.create().show();
        } else if (!emailFormat.matcher(email).matches()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_error);
            builder.setMessage(R.string.uv_msg_bad_email_format);
            builder.create().show();
        } else if (TextUtils.isEmpty(title)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_error);
            builder.setMessage(R.string.uv_msg_custom_fields_validation);
            builder.create().show();
        } else {
            final String emailName = email.split("@")[0];
            if (emailName.equalsIgnoreCase("ExampleCorp") || emailName.equalsIgnoreCase("ExampleLauncher")
                    || illegalFormat.matcher(emailName.toLowerCase()).matches()) {
                emailField.setError(getResources().getString(R.string.uf_sdk_email_illigal));
            } else if (name.equalsIgnoreCase("ExampleCorp") || name.equalsIgnoreCase("ExampleLauncher") ||
                    illegalFormat.matcher(name.toLowerCase()).matches()) {
                nameField.setError(getResources().getString(R.string.uf_sdk_name_illigal));
            } else {
                // The dialog is shown before the request and cannot be cancelled, so input is
                // blocked until a callback dismisses it.
                setSubmitProgressBarVisible(true);
                hideKeyboard();
                final Topic.Category category = categorySelect == null ? null : (Topic.Category) categorySelect.getSelectedItem();
                forumService.createSuggestion(email, name, forum.getId(), category, title, descriptionField.getText().toString(),
                        new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement jsonElement, Response response) {
                                // The dialog is dismissed only while the fragment is visible. The
                                // toast, the pop logic and the event run either way.
                                if (isVisible()) setSubmitProgressBarVisible(false);
                                showToast(R.string.uf_sdk_msg_topic_created);
                                if (mPop)
                                    popBackStack();
                                else mNeedPop = true;
                                // PostComplete is posted after each successful creation so
                                // subscribers elsewhere can react.
                                EventBus.getDefault().post(new PostComplete());
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Failure only dismisses the dialog and shows no message. The form
                                // keeps its contents, so the user can submit again.
                                if (isVisible()) setSubmitProgressBarVisible(false);
                            }
                        });
            }
        }
    }

    /**
     * Creates the dialog lazily whenever the reference is null. Hiding dismisses it and drops the
     * reference, so the next show builds a fresh dialog from the current activity.
     */
    final void setSubmitProgressBarVisible(boolean progressVisible) {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uv_loading));
        }
        if(progressVisible)progressDialog.show();
        else{
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
