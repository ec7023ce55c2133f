package com.teltario.userfeedback;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.teltario.push.PushManager;
import com.teltario.updatesdk.ZenUiFamily;
import com.teltario.userfeedback.dialog.CTADialogFragment;
import com.teltario.userfeedback.dialog.PrivacyPolicyDialogFragment;
import com.teltario.userfeedback.mainpage.GridViewPagerAdapter;
import com.teltario.userfeedback.mainpage.MainPageItem;
import com.teltario.userfeedback.mainpage.PagerIndicatorLayout;
import com.teltario.userfeedback.mainpage.RatioImageView;
import com.teltario.userfeedback.util.AsyncTaskUtil;
import com.teltario.userfeedback.util.CheckCSCTopTask;
import com.teltario.userfeedback.util.CheckNewVersionTask;
import com.teltario.userfeedback.util.CheckNewsTask;
import com.teltario.userfeedback.util.CheckZenUITopTask;
import com.teltario.userfeedback.util.MenuHelper;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.encourageus.RecommandDialogFragment;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,
        RecommandDialogFragment.OnRatedListener{

    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * A tap counts toward the trigger only if it comes less than this many milliseconds after the
     * previous tap.
     */
    private static final int BUGREPORT_TRIGGER_TIME_THRESHOLD = 500;
    /**
     * With 7 taps, there are six gaps, and each gap must be under 500 ms.
     */
    private static final int BUGREPORT_TRIGGER_CLICK_THRESHOLD = 7;

    // Used in checkNewArticles(...)
    private boolean mAllowAccessNetwork = false;

    Context mContext;

    // Used for updating the menu badge(New)
    private Map<MenuItem, CharSequence> mMenuOriTitleMap = new HashMap<MenuItem, CharSequence>();
    private Drawable mOverflowIcon;
    private Drawable mOverflowIconWithNew;
    Drawable mCurrentOverflowIcon;
    ImageView mOverflowButton;

    // Used for updating the grid view pager.
    private ViewPager mViewPager;
    private PagerIndicatorLayout mPagerIndicator;
    private GridViewPagerAdapter mPagerAdapter;

    private List<MainPageItem> mTotalItemList;
    private List<MainPageItem> mSupportedItemList;

    // Used for mapping between the menu id and the last viewed version.
    private static final SparseIntArray sMenuIdMap = new SparseIntArray();
    static {
        sMenuIdMap.put(R.id.action_settings, 0);
        sMenuIdMap.put(R.id.action_forum, 1);
        sMenuIdMap.put(R.id.action_enjoy, 2);
        sMenuIdMap.put(R.id.action_help_us, 3);
        sMenuIdMap.put(R.id.action_launch_zenui_library, 4);
        sMenuIdMap.put(R.id.action_contact, 5);
        sMenuIdMap.put(R.id.action_about, 6);
    }

    private PushManager mzPush;

    /**
     * -1 means not yet checked, 0 means no receiver handles the bug report action, and 1 means one
     * does. It is resolved once, on the first banner tap.
     */
    private int mSupportBugReport = -1;

    private BroadcastReceiver mPkgStateReceiver = new PackageStateReceiver(this);

    private long mLastClickTime = -1;
    private int mClickTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserFeedbackUtil.checkForceAppNameChange(this, false);

        mzPush = PushManager.getInstance(this);
        mContext = this;

        // Check CTA permission and then perform the internet work if any.
        if (UserFeedbackUtil.needToCheckCTA()) {
            // 0 means declined, 1 means accepted, and -1 means never asked. Any other value takes
            // no branch, so network stays off and no dialog is shown.
            int ctaPermission = getSharedPreferences("asus.preference.userfeedback",
                    Context.MODE_PRIVATE).getInt("cta_permission_16", -1);

            if (ctaPermission == 0) {
                finish();
                // Returning before setContentView leaves no views. That is why onDestroy checks
                // mViewPager for null.
                return;
            } else if (ctaPermission == 1) {
                mAllowAccessNetwork = true;
                doInternetWork();
            } else if (ctaPermission == -1) {
                CTADialogFragment cTADialogFragment = CTADialogFragment.newInstance();
                // The dialog cannot be dismissed, so the user must answer through doPositiveClick
                // or doNegativeClick.
                cTADialogFragment.setCancelable(false);
                cTADialogFragment.show(getFragmentManager(), "CTADialogFragment");
            }
        } else {
            mAllowAccessNetwork = true;
            doInternetWork();
        }

        setContentView(R.layout.activity_main);

        ActionBar actionBar = getActionBar();

        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.addOnMenuVisibilityListener(new MenuVisibilityListener(this));
        }

        // This loads the overflow drawables, so it must run before updateMenuBadge.
        // mOverflowButton stays null until the layout listener sets it.
        findOverflowButton(this);
        setupBanner();
        // This must run before onStart, which iterates mTotalItemList.
        initViewPager();

        updateMenuBadge();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is off while stopped, so package changes made then are missed. The full
        // re-check below covers them.
        registerPkgStateReceiver();

        // The supported item list may change while the package state changes.
        checkSupportItemList();
        // This does nothing until network access is allowed.
        checkNewArticles();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // This pairs with the registration in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterPkgStateReceiver();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mViewPager != null)
            mViewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);

        menu.removeItem(R.id.action_launch_zenui_library);
        menu.removeItem(R.id.action_contact);
        // Without a Play Store intent there is nothing to rate, so the item is hidden.
        if (null == UserFeedbackUtil.getPlayStoreIntent(this)) {
            menu.removeItem(R.id.action_enjoy);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items removed in onCreateOptionsMenu return null from findItem and are skipped. About
        // (key 6) uses the version badge instead of MenuHelper.
        for (int i = 0; i < sMenuIdMap.size(); i++) {
            int menuId = sMenuIdMap.keyAt(i);
            int key = sMenuIdMap.valueAt(i);
            MenuItem item = menu.findItem(menuId);
            if (item != null) {
                if (key == 6) {
                    showNewIcon(item, UserFeedbackUtil.shouldShowVersionBadgeForAbout(mContext));
                } else {
                    showNewIcon(item, MenuHelper.shouldShowBadge(mContext, key));
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(mContext, SettingsActivity.class));
                break;

            case R.id.action_forum:
                UserFeedbackUtil.launchPortal(mContext, "com.teltario.userfeedback", true, "", "");
                break;

            case R.id.action_about:
                doSelectMenuItemAbout();
                break;

            case R.id.action_enjoy:
                UserVoice.showEncourageUsDialog(mContext, getFragmentManager(), getPackageName());
                break;

            case R.id.action_help_us:
                MyApplication.sendEvent("Setting", "Click", "Help us", null);
                startActivity(new Intent(mContext, HelpUsActivity.class));
                break;

            case R.id.action_launch_zenui_library:
                ZenUiFamily.launchZenUiFamily(mContext);
                break;

            case R.id.action_search:
                UserVoice.init(UserFeedbackUtil.getConfig(mContext,
                        "NEWS",
                        false,
                        getResources().getString(R.string.local_news_title),
                        "NEWS"), this);
                UserVoice.launchCrossSearch(this);
                break;

            case R.id.action_contact:
                Intent intent = new Intent();
                intent.setClassName("com.teltario.userfeedback", "com.teltario.userfeedback.ContactActivity");
                startActivity(intent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Selecting an item records its version, so its "New" icon clears next time. Items missing
        // from sMenuIdMap, such as search, get -1 and record nothing.
        int key = sMenuIdMap.get(item.getItemId(), -1);
        if (key != -1) {
            MenuHelper.putVersionById(this, key);
        }
        return true;
    }

    @Override
    public void doPositiveClick() {
        // CTA accepted. onStart already ran its checks with network off, so the network-dependent
        // ones are repeated here.
        mAllowAccessNetwork = true;
        doInternetWork();
        checkItemsIfEnabledByGTM();
        checkNewArticles();
    }

    @Override
    public void doNegativeClick() {
        // CTA declined, so the activity closes, just as a stored 0 does in onCreate.
        finish();
    }

    @Override
    public void doInternetWork() {
        MyApplication.sendScreen("Home Screen");
        mzPush.register(this);
        // When the check completes, the callback refreshes the overflow badge.
        AsyncTaskUtil.executeInParallel(new CheckNewVersionTask(mContext, new UpdateCheckCallback(this), true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_layout:
                dumpBugReport();
                break;
        }
    }

    private void checkNewArticles() {
        if (mAllowAccessNetwork) {
            boolean forceDownload = false;
            Locale lastLocale = UserFeedbackUtil.getLastCheckedLocale(this);
            Locale curLocale = UserFeedbackUtil.getSavedLocale(this);
            // After a locale change, only the first check is forced, because the new locale is
            // stored right away.
            if (!UserFeedbackUtil.areSameLocale(lastLocale, curLocale)) {
                LogUtils.d(TAG, "checkNewArticles() - Force check!");
                forceDownload = true;
                UserFeedbackUtil.setLastCheckedLocale(this, curLocale);
            }

            // Each task reports to its own callback, which updates the badge of one main page
            // item.
            AsyncTaskUtil.executeInParallel(new CheckNewsTask(this, new NewsNoticesCallback(this), forceDownload));
            AsyncTaskUtil.executeInParallel(new CheckCSCTopTask(this, new AssistanceNoticesCallback(this), forceDownload));
            AsyncTaskUtil.executeInParallel(new CheckZenUITopTask(this, new ZenUiFaqNoticesCallback(this), forceDownload));
        }
    }


    private void registerPkgStateReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI. Without this scheme the filter matches none of
        // them.
        filter.addDataScheme("package");
        registerReceiver(mPkgStateReceiver, filter);
    }

    private void unregisterPkgStateReceiver() {
        unregisterReceiver(mPkgStateReceiver);
    }

    // Setup the banner; repeated taps on it open the bug report dialog.
    private void setupBanner() {
        RatioImageView headerLayout = (RatioImageView) findViewById(R.id.header_layout);
        headerLayout.setOnClickListener(this);
    }

    // Init the grid view pager for main page items.
    private void initViewPager() {
        // updatePagerAdapter clears and refills this same list and passes it to setDataList.
        mSupportedItemList = new ArrayList<MainPageItem>();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new GridViewPagerAdapter(mContext, mSupportedItemList);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerIndicator = (PagerIndicatorLayout) findViewById(R.id.pager_indicator_layout);

        // This order is the order shown on the pager, because updatePagerAdapter filters the list
        // in place.
        mTotalItemList = new ArrayList<MainPageItem>();
        mTotalItemList.add(MainPageItem.Assistance);
        mTotalItemList.add(MainPageItem.ZenUiFAQ);
        mTotalItemList.add(MainPageItem.News);
        mTotalItemList.add(MainPageItem.MobileMgr);
        mTotalItemList.add(MainPageItem.LiveChat);
        mTotalItemList.add(MainPageItem.DeviceExamine);
        mTotalItemList.add(MainPageItem.ContactAsus);
        mTotalItemList.add(MainPageItem.ZenUiUpdate);
    }

    // Initially check if the items are supported.
    private void checkSupportItemList() {
        for (MainPageItem item : mTotalItemList) {
            checkSupportItem(mContext, item);
        }

        // The GTM task runs asynchronously, so the following updatePagerAdapter reflects only the
        // local checks.
        checkItemsIfEnabledByGTM();
        updatePagerAdapter();
    }

    // Check if the item is supported now.
    final boolean checkSupportItem(Context context, MainPageItem item) {
        // Returns true only when the support state flipped, so callers rebuild the pager only on a
        // change.
        boolean updatePagerAdapter = false;
        boolean isSupported = item.checkIfSupported(context);
        if (item.isSupported() != isSupported) {
            updatePagerAdapter = true;
            item.setIsSupported(isSupported);
        }
        return updatePagerAdapter;
    }

    // Check if the item is enabled by GTM remotely.
    private void checkItemsIfEnabledByGTM() {
        if (mAllowAccessNetwork) {
            AsyncTaskUtil.executeInParallel(new GtmItemsTask(this));
        }
    }

    // Update the pager adapter when the supported items have changed.
    final void updatePagerAdapter() {
        mSupportedItemList.clear();

        for (MainPageItem item : mTotalItemList) {
            if (item.isSupported()) {
                mSupportedItemList.add(item);
            }
        }

        mPagerAdapter.setDataList(mSupportedItemList);
        // The indicator is rebound so it follows any change in the number of pages.
        mPagerIndicator.setViewPager(mViewPager);
    }

    // Updating the badge(New) of the item of the main page.
    final void updateBadgeHome(MainPageItem item, int badgeCount) {
        // The count is stored on the item even when no adapter exists yet.
        item.setBadgeCount(badgeCount);

        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    // Updating the "Overflow button"(Menu) if we should show the badge("New").
    final void updateMenuBadge() {
        // The "New" icon shows if any menu entry is unseen or a version badge is pending.
        boolean shouldShowBadge = MenuHelper.shouldShowBadge(this) ||
                UserFeedbackUtil.shouldShowVersionBadgeForMenu(this);
        updateOverflowButton(shouldShowBadge);
    }

    final void doOnMenuVisible() {
        // Opening the menu marks everything as seen, then redraws the button without "New".
        UserFeedbackUtil.setLastViewedVersionBadgeForMenu(mContext);
        MenuHelper.putMenuVersion(mContext);
        updateMenuBadge();
    }

    private void findOverflowButton(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver obs = decorView.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new OverflowLayoutListener(this, decorView));

        mOverflowIcon = ContextCompat.getDrawable(this, R.drawable.overflow);
        mOverflowIconWithNew = ContextCompat.getDrawable(this, R.drawable.overflow_withnew);
        mCurrentOverflowIcon = mOverflowIcon;
    }

    private void updateOverflowButton(boolean showNew) {
        // The choice is kept even while mOverflowButton is null, so the icon can be applied once
        // the button is found.
        mCurrentOverflowIcon = showNew ? mOverflowIconWithNew : mOverflowIcon;
        if (mOverflowButton != null) {
            mOverflowButton.setImageDrawable(mCurrentOverflowIcon);
        }
    }

    private void showNewIcon(MenuItem item, boolean shouldShowIcon) {
        // A key in the map means the icon is currently shown. The stored value is the plain title,
        // which is restored when the icon is removed.
        if (shouldShowIcon && !mMenuOriTitleMap.containsKey(item)) {
            // The trailing space is the character the image span covers.
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(item.getTitle() + " ");
            addNewIcon(mContext, spannableBuilder);
            mMenuOriTitleMap.put(item, item.getTitle());
            item.setTitle(spannableBuilder);
        } else if (!shouldShowIcon && mMenuOriTitleMap.containsKey(item)) {
            item.setTitle(mMenuOriTitleMap.get(item));
            mMenuOriTitleMap.remove(item);
        }
    }

    private SpannableStringBuilder addNewIcon(Context context, SpannableStringBuilder spannableBuilder) {
        Bitmap original = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cscfeedback_badge_newx2);
        // The span covers the last character. For example, "About " has length 6, so the span is
        // 5..6 and sits on the space.
        spannableBuilder.setSpan(new NewIconSpan(context, original, ImageSpan.ALIGN_BASELINE),
                spannableBuilder.length() - 1, spannableBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableBuilder;
    }

    private void doSelectMenuItemAbout() {
        startActivity(new Intent(this, AboutActivity.class));
        // The event label depends on whether the badge was showing, so this check must come before
        // the badge is cleared.
        if (UserFeedbackUtil.shouldShowVersionBadgeForAbout(this)) {
            MyApplication.sendEvent(
                    "Menu",
                    "About",
                    "Click_with_N",
                    null);
        } else {
            MyApplication.sendEvent(
                    "Menu",
                    "About",
                    "Click_without_N",
                    null);
        }
        UserFeedbackUtil.setLastViewedVersionBadgeForAbout(this);
    }

    private void dumpBugReport() {
        if (mSupportBugReport == -1) {
            Intent intent = new Intent("com.teltario.userfeedback.settings.BUG_REPORT");
            List<ResolveInfo> list = getPackageManager().queryBroadcastReceivers(intent, 0);
            // No matching receiver means taps are ignored for this activity's lifetime.
            mSupportBugReport = list.size() == 0 ? 0 : 1;
        }

        if (mSupportBugReport == 1) {
            // The first tap of a sequence only starts the clock.
            if (mClickTimes == 0) {
                mLastClickTime = SystemClock.elapsedRealtime();
                mClickTimes = 1;
            } else {
                mClickTimes++;
                // Reaching 7 with a short last gap opens the dialog and resets the count.
                if (mClickTimes == BUGREPORT_TRIGGER_CLICK_THRESHOLD
                        && SystemClock.elapsedRealtime() - mLastClickTime < BUGREPORT_TRIGGER_TIME_THRESHOLD) {
                    MyApplication.sendEvent("BugReport", "Show_PrivacyPolicy", null, null);
                    mClickTimes = 0;
                    mLastClickTime = -1;
                    PrivacyPolicyDialogFragment confirmdlg = PrivacyPolicyDialogFragment.newInstance();
                    confirmdlg.show(getFragmentManager(), "PrivacyPolicyDialogFragment");
                } else {
                    long curClickTime = SystemClock.elapsedRealtime();
                    // A short gap keeps the count and moves the reference time to this tap. A long
                    // gap restarts the count at 1.
                    if (curClickTime - mLastClickTime < BUGREPORT_TRIGGER_TIME_THRESHOLD) {
                        mLastClickTime = curClickTime;
                    } else {
                        mClickTimes = 1;
                        mLastClickTime = curClickTime;
                    }
                }
            }
        }
    }

    @Override
    public void onRated() {
        MyApplication.sendEvent("Rating",
                "Click",
                "From Home",
                null);
    }

}
