/*
 * Shows one suggestion's comment list with paged loading and controls to subscribe and to post a
 * comment. The forum and suggestion travel in the fragment arguments, are read in init, and are
 * kept across state saves. The list view's load-more callback drives loadComment, and each
 * Retrofit reply arrives through success or failure, where currentComments records the last page
 * fetched. Subscription state lives in isSubscribed and is flipped as soon as the control is
 * clicked, while the DialogInterface cancel callback flips it back. A posted comment arrives as an
 * EventBus event and is appended to the adapter.
 */
package com.uservoice.uservoicesdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.adapter.CommentAdapter;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.PageInfo;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.dialog.CommentDialogFragment;
import com.uservoice.uservoicesdk.dialog.CommentDialogFragment.PostCommentFailureEvent;
import com.uservoice.uservoicesdk.dialog.CommentDialogFragment.PostCommentSuccessEvent;
import com.uservoice.uservoicesdk.dialog.SubscribeDialogFragment;
import com.uservoice.uservoicesdk.event.PostComplete;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentFragment extends UserVoiceBaseFragment implements
		DialogInterface, Callback<ListComments> {

	private Suggestion suggestion;
	private Forum forum;
	private UListView commentListView;
	private CommentAdapter commentAdapter;
	private List<Comment> tempData;
	private ForumService forumService;
	private ListComments currentComments;
	private TextView subscriberStatus;
	private ViewGroup subscriber;
	private ViewGroup postComment;
	private Handler handler;
	boolean isSubscribed;

	public static void startForumFragment(Forum forum, Suggestion suggestion,
			FragmentActivity activity, int framelayoutcontainer) {
		// begin a transaction, set the animations, replace the container and add it to the back stack
		activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.activity_open_enter,
						R.anim.activity_open_exit,
						R.anim.activity_close_enter,
						R.anim.activity_close_exit)
				.replace(framelayoutcontainer,
						CommentFragment.getInstance(forum, suggestion),
						CommentFragment.class.getName())
				.addToBackStack(CommentFragment.class.getName()).commit();
	}

	/**
	 * Keys both parcelables by class name; init, onSaveInstanceState and onRestoreInstanceState
	 * use the same keys.
	 */
	public static CommentFragment getInstance(Forum forum, Suggestion suggestion) {
		CommentFragment f = new CommentFragment();
		Bundle args = new Bundle();
		args.putParcelable(Forum.class.getName(), forum);
		args.putParcelable(Suggestion.class.getName(), suggestion);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void init() {
		handler = new Handler();
		suggestion = getArguments().getParcelable(
				Suggestion.class.getName());
		forum = getArguments().getParcelable(Forum.class.getName());
		// A null value means no page has been fetched yet, so the next load asks for page 1.
		currentComments = null;
		forumService = new ForumService(this.getActivity());
		setTitle("");
		// The toggle starts from the suggestion's own flag and is then kept locally by the click
		// handler and cancel.
		isSubscribed = suggestion.isSubscribed();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Replaces the blank title set in init with the forum name once the activity exists.
		setTitle(forum.getName());
	}

	@Override
	protected void setupView(View v) {
		commentListView = (UListView) findViewById(R.id.commentListview);
		subscriberStatus = (TextView) findViewById(R.id.uv_subscriber_status);
		setupSubscriberStatus(this.isSubscribed);
		subscriber = (ViewGroup) findViewById(R.id.uv_subscriber);
		postComment = (ViewGroup) findViewById(R.id.comment);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(Forum.class.getName(), forum);
		outState.putParcelable(Suggestion.class.getName(), suggestion);
		// The comments are copied into an ArrayList because putParcelableArrayList takes only that
		// type.
		if (commentAdapter != null)
			outState.putParcelableArrayList(Comment.class.getName(), new ArrayList<Comment>(
					commentAdapter.getListComments()));
		outState.putParcelable(ListComments.class.getName(), currentComments);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		forum = savedInstanceState.getParcelable(Forum.class.getName());
		suggestion = savedInstanceState
				.getParcelable(Suggestion.class.getName());
		tempData = savedInstanceState
				.getParcelableArrayList(Comment.class.getName());
		// Restoring the last page keeps paging going from where it stopped instead of starting
		// again at page 1.
		currentComments = savedInstanceState.getParcelable(ListComments.class.getName());
	}

	@Override
	protected void setupAdapter() {
		// Restored comments seed the adapter, so they are shown without fetching again.
		if (tempData == null)
			commentAdapter = new CommentAdapter(getActivity(),suggestion);
		else
			commentAdapter = new CommentAdapter(getActivity(),suggestion, tempData);
		commentListView.setAdapter(commentAdapter);
	}

	@Override
	protected void setupEvent() {
		commentListView.setOnLoadMoreListener(new UListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(){
				loadComment();
			}
		});
		subscriber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is toggled below in both branches, before the server call or the dialog
				// has any result.
				if (isSubscribed) {
					forumService.CancelSubscribeSuggestion(UserAccountUtils.getEMail(getActivity()), UserAccountUtils.getName(getActivity()), forum.getId(), suggestion.getId());
				} else {
					DialogFragment dialogFragment = SubscribeDialogFragment.getInstance(forum, suggestion);
	                // The subscribe dialog targets this fragment so it can reach it, for example
	                // through cancel.
	                dialogFragment.setTargetFragment(CommentFragment.this, 0);
	                dialogFragment.show(getFragmentManager(), SubscribeDialogFragment.class.getName());
				}
				isSubscribed = !isSubscribed;
				setupSubscriberStatus(isSubscribed);
			}
		});
		postComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment dialogFragment = CommentDialogFragment.getInstance(forum, suggestion);
                dialogFragment.show(getFragmentManager(), CommentDialogFragment.class.getName());
			}
		});
	}
	
	/**
	 * EventBus delivers to public methods named onEvent, chosen by the parameter type.
	 */
	public void onEvent(PostCommentSuccessEvent e) {
		postCommentComplete(e.getComment());
	}

	public void onEvent(PostCommentFailureEvent e) {
	}	

	/**
	 * Requests go out 10 per page. For example, with page 2, per_page 10 and 25 total records, 25
	 * > 20, so page 3 is requested. With 20 total records nothing is sent and the load-more
	 * indicator is left as it is.
	 */
	final void loadComment() {
		if (currentComments == null) {
			forumService.getSuggestionComments(forum.getId(), suggestion.getId(), 1, 10, this);
		} else {
			PageInfo pageInfo = currentComments.getPageInfo();
			// only request the next page while records remain
			if (pageInfo.getTotal_records() > pageInfo.getPage()
					* pageInfo.getPer_page()) {
				forumService.getSuggestionComments(forum.getId(), suggestion.getId(),
						pageInfo.getPage() + 1, 10, this);
			}
		}
	}
	
	protected int setupLayout() {
		return R.layout.uv_fragment_comment;
	}
	
	@Override
	public void failure(RetrofitError error) {
		// Only the load indicator is reset; currentComments stays the same, so the next load asks
		// for the same page again.
		commentListView.onLoadMoreComplete();
	}

	@Override
	public void success(ListComments response, Response arg1) {
		// Storing the reply makes the following loadComment request the page after this one.
		currentComments = response;
		commentAdapter.addListComments(response);
		commentListView.onLoadMoreComplete();
	}
	
	final void setupSubscriberStatus(boolean isSubscribed) {
		if (isSubscribed) {
			// The subscribed label joins the cancel and subscribe strings.
			String stateSubscribed = getString(R.string.uv_cancel) + getString(R.string.uv_subscribe);
			subscriberStatus.setText(stateSubscribed);
		} else {
			subscriberStatus.setText(R.string.uv_subscribe);
		}
	}

	private void postCommentComplete(Comment newComment) {
		// PostComplete is posted 2000 ms later even when newComment is null.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				EventBus.getDefault().post(new PostComplete());
			}
		}, 2000);
		if (newComment != null) {
			showToast(getString(R.string.uv_msg_comment_posted));
			Suggestion currentSuggestion = commentAdapter.getSuggestion();
			// The count is raised on the adapter's suggestion so that it matches the added
			// comment.
			currentSuggestion.setCommentsCount(currentSuggestion
					.getCommentsCount() + 1);
			commentAdapter.addNewComment(currentSuggestion, newComment);
		}
	}
	
	@Override
	protected boolean enableEventBus() {
		return true;
	}
	
	@Override
	public void onDestroy() {
		// Unregisters from the default bus so no more onEvent calls reach this destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void cancel() {
		// Undoes the optimistic toggle made in the subscriber click handler.
		isSubscribed = !isSubscribed;
		setupSubscriberStatus(isSubscribed);
	}
	
	@Override
	public void dismiss() {
		
	}
}
