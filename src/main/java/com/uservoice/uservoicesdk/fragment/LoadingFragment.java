/*
 * Shows a loading icon while it fetches the client configuration and then the forum, and replaces
 * itself with the forum screen once both have arrived. onResume starts the chain. It reuses a
 * configuration it already holds; otherwise ClientConfigService loads one and the success callback
 * stores it and calls setupForum. setupForum picks the forum id, and loadForum fetches that forum
 * through ForumService. On success, and only while the fragment is visible, a ForumFragment
 * replaces the loading container in the child fragment manager. Any failure, or a configuration
 * with feedback disabled, only hides the loading icon.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.service.ClientConfigService;
import com.uservoice.uservoicesdk.service.ForumService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * check setting，send request，send to fragment
 */
public class LoadingFragment extends BaseFragment {

    /**
     * The Bundle is attached empty, so getArguments() returns non-null even though nothing is
     * stored in it.
     */
    public static LoadingFragment getInstance() {
        LoadingFragment instance = new LoadingFragment();
        Bundle arguments = new Bundle();
        instance.setArguments(arguments);
        return instance;
    }

    private ForumService forumService;
    private ClientConfigService clientConfigService;

    /**
     * Kept across resumes. Once set, onResume skips the configuration request and goes straight to
     * setupForum.
     */
    ClientConfig clientConfig;
    /**
     * Assigned only in the forum success callback. While it is non-null, loadForum sends no new
     * request.
     */
    Forum forum;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void init() {

        // Both services are created only here from the host activity, and onResume, setupForum and
        // loadForum use them.
        forumService = new ForumService(getActivity());
        clientConfigService = new ClientConfigService(getActivity());
    }

    @Override
    protected void setupView(View view) {

    }

    @Override
    protected void setupAdapter() {

    }

    @Override
    protected void setupEvent() {

    }

    @Override
    protected int setupLayout() {
        return R.layout.uf_sdk_fragment_loading;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clientConfig != null) setupForum();
        else {
            showLoadingIcon();
            clientConfigService.getClientConfigFromCache(new Callback<ClientConfig>() {
                @Override
                public void failure(RetrofitError error) {
                    hideLoadingIcon();
                }

                @Override
                public void success(ClientConfig clientConfig, Response response) {
                    LoadingFragment.this.clientConfig = clientConfig;
                    setupForum();
                }
            });
        }

    }

    /**
     * Requires clientConfig to be non-null. A configured id of -1 means no forum was set, so the
     * configuration's own forum is used. Example: getForumId() returns -1 and the configuration's
     * forum has id 42, so loadForum(42) runs.
     */
    final void setupForum() {
        if (clientConfig.isFeedbackEnabled()) {
            int forumId = UserVoice.getConfig().getForumId();
            if (forumId == -1)
                forumId = clientConfig.getForum().getId();
            loadForum(forumId);
        } else {
            hideLoadingIcon();
        }
    }

    private void loadForum(final int forumId) {
        if (forum == null) {
            forumService.getForum(forumId, new Callback<Forum>() {
                @Override
                public void success(Forum forum, Response response) {
                    // A result that arrives while the fragment is not visible is dropped without
                    // being stored, so a later resume requests it again.
                    if (isVisible()) {
                        LoadingFragment.this.forum = forum;
                        if (LoadingFragment.this.forum != null && LoadingFragment.this.clientConfig != null) {
                            // Both values are checked because the forum screen is shown only when
                            // the configuration and the forum are present. The fragment is tagged
                            // with its class name.
                            getChildFragmentManager().beginTransaction().replace(R.id.uf_sdk_loading_container, ForumFragment.getInstance(), ForumFragment.class.getName()).commit();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoadingIcon();
                }
            });
        }

    }


    /**
     * findViewById can return null once the view is gone, so both icon helpers check before
     * changing visibility. INVISIBLE keeps the icon's layout space.
     */
    final void hideLoadingIcon() {
        final View container = findViewById(R.id.uf_sdk_loading_icon);
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoadingIcon() {
        final View container = findViewById(R.id.uf_sdk_loading_icon);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }
}
