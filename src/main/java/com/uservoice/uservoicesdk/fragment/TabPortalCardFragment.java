/*
 * Builds a tabbed portal screen: a ViewPager filled by PortalPagerAdapter under a PagerTabStrip
 * tinted with the configured action-bar color, inside a ScrollableLayout topped by an optional
 * promotional banner image. The overridden init and setupAdapter hooks build the pager; onResume
 * then loads the client config (saved, cached by UserVoice, or fetched through
 * ClientConfigService), rebuilds the adapter's pages and rechecks the banner, so it assumes
 * setupAdapter has already created mPortalAdapter. The banner image is inflated lazily from a
 * ViewStub only in portrait when Customization allows it. A layout listener then caps the outer
 * layout's scroll range at the banner height. Vertical scroll checks go to the pager's current
 * page, and the options menu opens search or contact screens with the loaded config.
 */
package com.uservoice.uservoicesdk.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.PortalPagerAdapter;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.customization.Customization;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.scrollable.CanScrollVerticallyDelegate;
import com.uservoice.uservoicesdk.scrollable.ScrollableLayout;
import com.uservoice.uservoicesdk.service.ClientConfigService;
import com.uservoice.uservoicesdk.ui.FloatingActionButton;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TabPortalCardFragment extends UserVoiceBaseFragment implements CanScrollVerticallyDelegate {
    /**
     * Null until restored from saved state, taken from UserVoice's cache or fetched in
     * setupUserVoice; search passes it on as is, while contact needs it non-null.
     */
    ClientConfig clientConfig;
    private ViewPager mViewPager;
    private PortalPagerAdapter mPortalAdapter;
    private ClientConfigService clientConfigService;
    private FloatingActionButton contactUs;
    private static final String TAG = "TabPortalCardFragment";

    public static TabPortalCardFragment getInstance() {
        return new TabPortalCardFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the class name, the same key onRestoreInstanceState reads, so a recreated
        // fragment can skip the config lookup.
        outState.putParcelable(ClientConfig.class.getName(), clientConfig);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        clientConfig = savedInstanceState.getParcelable(ClientConfig.class.getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the bundled string when there is no config or the config has no app title.
        String title = null;
        if (UserVoice.getConfig() != null )
            title = UserVoice.getConfig().getAppTitle();

        if (title != null){
            setTitle(title);
        } else {
            setTitle(R.string.uf_sdk_feedback_and_help);
        }

        // Without this flag onCreateOptionsMenu is never called and the search and contact actions
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view comes from the superclass, which clears action-bar tabs before inflating.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mAsusSupportBanner = (LinearLayout) view.findViewById(R.id.asus_support_banner);
        mAsusSupportBannerImageViewStub = (ViewStub) view.findViewById(R.id.asus_support_banner_image_viewstub);
        mScrollableLayout = (ScrollableLayout)view.findViewById(R.id.scrollable_layout);

        // Generally we should ensure it be re-created in onResume().
        mAsusSupportBannerImage = null;

        // With the image reference cleared, this call inflates the stub in the new view when the
        // banner should show; otherwise the image stays null.
        examineAsusSupportBannerVisibility();

        if (mAsusSupportBanner != null) {
            // Runs on every layout pass, so rotation or a banner shown or hidden later re-sizes
            // the scroll range. For example, a visible 240px banner gives a maximum scroll of 240,
            // so the layout can scroll at most 240px.
            mAsusSupportBanner.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mAsusSupportBannerHeight = mAsusSupportBanner.getHeight();
                    if (mAsusSupportBannerImage != null && mAsusSupportBannerImage.getVisibility() == View.VISIBLE) {
                        if (mScrollableLayout != null) {
                            // The current offset is read before the range changes and re-applied
                            // afterwards, but only when non-zero.
                            final int scrollY = mScrollableLayout.getScrollY();
                            mScrollableLayout.setMaxScrollY(mAsusSupportBannerHeight);
                            if (scrollY != 0) {
                                mScrollableLayout.setScrollY(scrollY);
                            }
                        }
                    } else {
                        if (mScrollableLayout != null) {
                            // When the image is hidden or was never inflated, scrolling is
                            // disabled. If a range existed before, for example 240 before rotating
                            // to landscape, the offset is force-reset so content is not left
                            // shifted.
                            final int lastMaxY = mScrollableLayout.getMaxScrollY();
                            mScrollableLayout.setMaxScrollY(0);
                            if (lastMaxY != 0) {
                                mScrollableLayout.forceResetScrollY();
                            }
                        }
                    }
                }
            });
        }

        // mScrollableLayout is used here without a null check, so the layout must contain
        // scrollable_layout.
        mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return TabPortalCardFragment.this.canScrollVertically(direction);
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.uv_menu_portal, menu);
        MenuItem contact = menu.findItem(R.id.uv_action_contact);
        // Hides the contact action when the config says so; the item is looked up first because
        // the menu resource may lack it.
        if ((contact != null) && (!UserVoice.getConfig().shouldShowContactUs())) {
            contact.setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.uv_action_search) {
            // Starts the article search in the container even if clientConfig has not finished
            // loading yet.
            SearchFragment.startSearchFragment(
                    getActivity(),
                    R.id.container,
                    clientConfig,
                    SearchFragment.SearchType.Article
            );
        } else if (item.getItemId() == R.id.uv_action_contact) {
            // A contact tap before the config loads does nothing.
            if (clientConfig != null) {
                ContactFragment.startContactFragment(getActivity(), R.id.container, clientConfig);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        // Created here because setupUserVoice, run from onResume, uses it for the network fetch.
        clientConfigService = new ClientConfigService(getActivity());
        if (UserVoice.getConfig().getAppTitle() != null) {
            setTitle(UserVoice.getConfig().getAppTitle());
        } else {
            setTitle(R.string.uf_sdk_feedback_and_help);
        }

        mViewPager = (ViewPager)findViewById(R.id.uf_sdk_view_pager);
        PagerTabStrip pagerTabStrip = (PagerTabStrip)findViewById(R.id.uf_sdk_pager_tab);
        
        // The same color drives both the tab indicator and the tab text.
        int color = UserVoice.getConfig().getActionBarColor();
        if (Utils.isSimilarToWhite(color)) {
            color = Color.parseColor("#505050"); // a near-white action bar color would be unreadable on the tab strip
        }
        pagerTabStrip.setTabIndicatorColor(color);

        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        pagerTabStrip.setTextColor(color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: the config is resolved first, then the adapter recomputes its dynamic
        // page and notifies the pager so it rebuilds tabs, then the banner is rechecked.
        setupUserVoice();
        mPortalAdapter.computeDynamicPage();
        mPortalAdapter.notifyDataSetChanged();
        examineAsusSupportBannerVisibility();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-evaluated before delegating so an orientation change shows or hides the banner image;
        // the layout listener then adjusts the scroll range.
        examineAsusSupportBannerVisibility();
        super.onConfigurationChanged(newConfig);
    }

    private void setupUserVoice() {
        // Tries the saved config, then UserVoice's cached one, and only fetches when both are
        // null. A failed fetch leaves the config null, so contact stays inert and the next
        // onResume tries again.
        if (clientConfig == null) {
            clientConfig = UserVoice.getClientConfig();
        }

        if (clientConfig != null) {
            initFinish();
        } else {
            clientConfigService.getClientConfig(new Callback<ClientConfig>() {
                @Override
                public void success(ClientConfig config, Response response) {
                    clientConfig = config;
                    initFinish();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        }
    }

    final void initFinish() {
    }

    private void setupForum() {
        clientConfig.isFeedbackEnabled();
    }

    @Override
    protected void setupView(View rootView) {

    }

    @Override
    protected void setupAdapter() {
        // Uses the child fragment manager so page fragments are nested in this fragment's
        // lifecycle.
        mPortalAdapter = new PortalPagerAdapter(getChildFragmentManager(), getActivity());
        mViewPager.setAdapter(mPortalAdapter);
    }

    @Override
    protected void setupEvent() {

    }

    @Override
    protected int setupLayout() {
        return R.layout.uf_sdk_fragment_tab_portal_card;
    }

    @Override
    protected boolean enableEventBus() {
        // Keeps this fragment off the EventBus, so onEvent never reaches it.
        return false;
    }

    private void toContactFragment() {
        if (clientConfig != null) {
            ContactFragment.startContactFragment(getActivity(), R.id.container, clientConfig);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Only the page the adapter reports as primary is asked; a page that does not implement
        // the delegate, or no page, yields false.
        Fragment fragment = mPortalAdapter.getPrimaryItem();
        if (fragment instanceof CanScrollVerticallyDelegate) {
            return ((CanScrollVerticallyDelegate) fragment).canScrollVertically(direction);
        }

        return false;
    }

    // ------------------------------------------------
    // ASUS Support Banner
    // ------------------------------------------------
    private void examineAsusSupportBannerVisibility() {
        final FragmentActivity activity = getActivity();
        int orientation = Utils.getScreenOrientation(activity);

        // Decide if showing banner image.
        // Only show the banner image in portrait.
        boolean hasToShowAsusSupportBannerImage =
                Customization.hasToShowAsusSupportBannerImage(activity)
                    && (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        // The image field doubles as a flag: null means the stub has not been inflated
        // successfully yet.
        if (hasToShowAsusSupportBannerImage) {
            if (mAsusSupportBannerImage == null) {
                try {
                    // ViewStub.inflate can succeed only once. Both caught exceptions are logged,
                    // and the field stays null, so a later call tries again.
                    final View viewInflated = mAsusSupportBannerImageViewStub.inflate();
                    mAsusSupportBannerImage = (ImageView) viewInflated.findViewById(R.id.asus_support_banner_image);
                    if (mAsusSupportBannerImage != null) {
                        // The show event is logged only on first inflation, not when an existing
                        // image is merely made visible again.
                        GAManager.ASUSSupportPromotion.show(activity);
                        mAsusSupportBannerImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GAManager.ASUSSupportPromotion.click(v.getContext());
                                // A tap logs the click, then opens the support app's store page.
                                Customization.launchGooglePlayOrAsusPlayAsusSupportPage(activity);
                            }
                        });
                    }
                } catch (IllegalArgumentException e) {
                    LogUtils.w(TAG, e);
                } catch (IllegalStateException e) {
                    LogUtils.w(TAG, e);
                }
            } else {
                mAsusSupportBannerImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAsusSupportBannerImage != null) {
                // GONE removes the image from layout, so on the next pass the listener sets the
                // maximum scroll to zero.
                mAsusSupportBannerImage.setVisibility(View.GONE);
            }
        }
    }

    // ------------------------------------------------
    // Member
    // ------------------------------------------------
    LinearLayout mAsusSupportBanner = null;
    /**
     * Set only after a successful stub inflation and cleared in onCreateView so each new view
     * inflates its own copy.
     */
    ImageView mAsusSupportBannerImage = null;
    /**
     * Looked up in onCreateView; inflate replaces the stub in the hierarchy with the banner image
     * layout.
     */
    private ViewStub mAsusSupportBannerImageViewStub = null;
    /**
     * Written by the layout listener with the banner's measured height and used as the scroll cap
     * while the image is visible.
     */
    int mAsusSupportBannerHeight = 0;
    ScrollableLayout mScrollableLayout = null;
}
