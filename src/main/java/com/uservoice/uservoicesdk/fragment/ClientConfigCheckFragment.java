/*
 * Base fragment that switches among three child views (loading, failed, loaded) according to the
 * client configuration result delivered by UserVoice. It registers its callback in
 * onActivityCreated and unregisters it in reset. A null config shows the failed view. A non-null
 * config shows the loaded view and is then handed to the subclass through onClientConfigLoaded.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.UserVoice.ClientConfigUpdateCallback;
import com.uservoice.uservoicesdk.bean.ClientConfig;

public abstract class ClientConfigCheckFragment extends UserVoiceBaseFragment {

    /**
     * LOADING is never set by the callback here; only callers of updateLayoutView can choose it.
     */
    enum ClientConfigLoadingStatus {LOADING, LOADED, FAILED}

    private ClientConfigUpdateCallback mClientConfigCallback = new ClientConfigUpdateCallback() {

        @Override
        public void callback(ClientConfig clientConfig) {

            if (clientConfig == null) {
                updateLayoutView(ClientConfigLoadingStatus.FAILED);
            } else {
                // Visibility is switched before the subclass hook runs, so the subclass fills a
                // view that is already shown.
                updateLayoutView(ClientConfigLoadingStatus.LOADED);
                onClientConfigLoaded(clientConfig);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserVoice.registerClientConfigUpdateCallback(mClientConfigCallback);

    }

    protected abstract void onClientConfigLoaded(ClientConfig clientConfig);

    final void updateLayoutView(ClientConfigLoadingStatus status) {
        View loadingView = findViewById(R.id.uf_sdk_clientconfig_loading);
        View failedView = findViewById(R.id.uf_sdk_clientconfig_failed);
        View loadedView = findViewById(R.id.uf_sdk_clientconfig_loaded);

        // The layout must contain all three ids. If any one is missing, no visibility changes at
        // all, even for the views that exist.
        if (loadingView != null && failedView != null && loadedView != null) {
            switch (status) {
                case LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    failedView.setVisibility(View.GONE);
                    loadedView.setVisibility(View.GONE);
                    break;
                case FAILED:
                    loadingView.setVisibility(View.GONE);
                    failedView.setVisibility(View.VISIBLE);
                    loadedView.setVisibility(View.GONE);
                    break;
                case LOADED:
                    loadingView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                    loadedView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void reset() {
        // Stops delivery after reset. Registration happens again only through onActivityCreated.
        UserVoice.unregisterClientConfigUpdateCallback(mClientConfigCallback);
    }

}
