package com.teltario.userfeedback.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.AppCategory;
import com.teltario.userfeedback.util.AppListCallback;
import com.teltario.userfeedback.util.CheckCSCTopTask;
import com.teltario.userfeedback.util.CheckZenUITopTask;
import com.teltario.userfeedback.util.Constants;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.AppCatalog;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppListFragment extends Fragment implements MenuItem.OnActionExpandListener,
        SearchView.OnQueryTextListener {
    private static final String TAG = "AppListFragment";
    private static final int NUM_CATEGORY = 10;

    /**
     * The order here does not matter, because the list is sorted after loading.
     */
    private final String mAppWhiteList[] = { "com.teltario.backuprestore", "com.teltario.browser", "com.teltario.calculator",
            "com.teltario.calendar", "com.teltario.camera", "com.teltario.collage", "com.teltario.contacts", "com.teltario.deskclock",
            "com.teltario.easylauncher", "com.teltario.email", "com.teltario.filemanager", "com.teltario.flashlight",
            "com.teltario.flipcover2", "com.teltario.flipcover3", "com.teltario.gallery", "com.teltario.ime", "com.teltario.kidslauncher",
            "com.teltario.launcher", "com.teltario.linkrim", "com.teltario.livewallpaper.asusdayscene",
            "com.teltario.livewallpaper.asusmywater", "com.teltario.livewallpaper.asusmywater2",
            "com.teltario.maxxaudio.audiowizard", "com.teltario.message", "com.teltario.microfilm", "com.teltario.mobilemanager",
            "com.teltario.music", "com.teltario.powersaver", "com.teltario.quickmemo", "com.teltario.rcamera2", "com.teltario.sharerim",
            "com.teltario.sitd.whatsnext", "com.teltario.soundrecorder", "com.teltario.splendid", "com.teltario.supernote",
            "com.teltario.task", "com.teltario.themeapp", "com.teltario.userfeedback", "com.teltario.watchmanager",
            "com.teltario.wearablemusic", "com.teltario.weathertime", "com.teltario.wellness", "com.teltario.wifip2p.networkgrouping",
            "com.teltario.zencircle", "tw.com.allsdk.asus.gamecenter", "welltmwu.test.hello" };

    private final static int POWER_SAVER_VERSION_THRESHOLD = 20716;

    Context mContext;

    AppListCallback mCallback;

    // List of all applications
    List<ApplicationItem> mApps;
    /**
     * This is static, so all instances share it. It stays 0 until the first layout pass sets it,
     * and while it is 0 no app is marked frequently used.
     */
    static int NUM_HIGH_FREQUENCY_USED_APPS = 0;
    private List<String> mAppArrayList;
    private ApplicationItem mOthers;
    private String mQueryString;
 

    //one row has N suggestion apps
    int numberOfItemInRow;
    //row width 
    int appListRowWidth;
    //the rest space of app list 
    int appListPaddingStart;
    //number of apps in each category
    int[] numberOfAppsInCategory;

    ListView mAppList;
    int mSortingType;
    private static final int SORT_A_Z = 0;
    private static final int SORT_FREQUENCY = 2;
    private static final int SORT_CATEGORY = 3;

    MyComparator mComparator;

    public static AppListFragment create() {
        return new AppListFragment();
    }

    /**
     * Called when this fragment is attached to its context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Clear badge booked for this section: its top FAQs count as seen (CheckZenUITopTask).
        mContext.getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE).edit()
                .putInt(CheckZenUITopTask.KEY_TOTAL_UNREAD, 0).commit();
        // commit writes synchronously, so the zeroed count is stored before showBadge runs.
        UserFeedbackUtil.showBadge(mContext);
        CheckCSCTopTask.loadTopFAQ(mContext, 1, new EKMApiCallback<ListArticles>() {
            @Override
            public void onSuccess(ListArticles result) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences(CheckZenUITopTask.PREFERENCE_NAME,
                        Context.MODE_PRIVATE).edit();
                // Only articles in a ZenUI catalog are marked read, each under its own id. A
                // failed load leaves nothing marked.
                for (Article article : result.getArticles()) {
                    if (AppCatalog.isZenUICatalog(article.getTopic().getName())) {
                        editor.putBoolean("read_article_for_badge_count_" + article.getId(), true);
                    }
                }
                editor.commit();
            }

            @Override
            public void onFail(Response response) {
            }
        });
    }

    /**
     * Inflates the app list; the list content is built once the list width is known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup listViewContainer = (ViewGroup) inflater.inflate(R.layout.fragment_applist, container, false);
        mAppList = (ListView) listViewContainer.findViewById(R.id.list);
        mAppList.setLayoutAnimation(getListAnim());
        mAppList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // Arrays.asList gives a fixed-size view of the whitelist; here it is only iterated.
        mAppArrayList = Arrays.asList(mAppWhiteList);

        mOthers = getZenUI();

        mCallback = new AppListCallback() {

            @Override
            public void updateFrequency(String pkg) {
                // A launched app changes position only when the list is sorted by frequency.
                if (mSortingType == SORT_FREQUENCY) {
                    changeSortFreq(pkg);
                }
            }

        };

        final int iconWidth = (int) getResources().getDimension(R.dimen.icon_size);
        final int dialog_padding = (int) getResources().getDimension(R.dimen.dialog_padding);
        mAppList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the list is built only once; later layout
                // passes would otherwise rebuild the adapter each time. The width is known only
                // from here on, so nothing that needs numberOfItemInRow may run earlier.
                mAppList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                appListRowWidth = mAppList.getWidth();
                // Example: a width of 1080 px, padding of 24 and icons of 144 give (1080 - 48) /
                // 144 = 7 icons per row. The start padding is (1080 - 1008 - 48) / 2 = 12 px,
                // which centres the row. A list narrower than one icon plus padding gives 0 icons
                // per row and 0 frequent slots.
                numberOfItemInRow = (appListRowWidth - dialog_padding * 2) / iconWidth;
                appListPaddingStart = (appListRowWidth - iconWidth * numberOfItemInRow - dialog_padding * 2) / 2;
                // frequently used apps fill 2 rows
                NUM_HIGH_FREQUENCY_USED_APPS = numberOfItemInRow * 2;
                // Read the stored sorting order
                SharedPreferences app_thaw_Pref = getActivity().getSharedPreferences(
                        "asus.preference.userfeedback", Context.MODE_PRIVATE);
                // The stored order defaults to SORT_FREQUENCY, and the list is built with it only
                // after layout.
                mSortingType = app_thaw_Pref.getInt("sorting_type", SORT_FREQUENCY);

                mComparator = new MyComparator(mSortingType);
                mApps = getInstallPkg();
                numberOfAppsInCategory = new int[NUM_CATEGORY];
                getNumberOfAppsInCategory();

                // Copy frequently used apps into their categories and sort by category
                updateList();

                AppAdapter appAdapter = new AppAdapter(mContext, mApps, mCallback, numberOfItemInRow,
                        appListPaddingStart, numberOfAppsInCategory);
                mAppList.setAdapter(appAdapter);
                mAppList.setTextFilterEnabled(true);

            }

        });

        return listViewContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates the search menu and hides the download entry when no Play Store is available.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        item.setOnActionExpandListener(this);

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);
        Intent intent = UserFeedbackUtil.getPlayStoreIntent(getActivity());
        // Without a Play Store intent the download entry would lead nowhere, so it is removed.
        if (intent == null) {
            menu.removeItem(R.id.action_download);
        }

        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // expand to full width
                ViewGroup.LayoutParams params = v.getLayoutParams();
                if (params != null) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_download:
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ZenUI, ASUS Computer Inc."));
            List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(intent, 0);
            // When nothing handles the market: scheme, the store's web page is opened instead. If
            // that also has no handler, the tap does nothing.
            if (resolveInfoList.size() <= 0) {
                intent.setData(Uri
                        .parse("https://play.google.com/store/apps/developer?id=ZenUI,+ASUS+Computer+Inc."));
            }
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // nothing can open the store page
            }
            break;
        case android.R.id.home:
            getActivity().onBackPressed();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    final List<ApplicationItem> getInstallPkg() {

        List<ApplicationItem> apps = new ArrayList<ApplicationItem>();
        PackageManager pm = mContext.getPackageManager();
        SharedPreferences app_thaw_Pref = mContext.getSharedPreferences("asus.preference.userfeedback",
                Context.MODE_PRIVATE);

        for (String pkg : mAppArrayList) {
            try {
                PackageInfo appPkg = pm.getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS);
                // Packages whose versionCode is exactly 1 are left out. The power saver is listed
                // only from version 20716 on, and only when the device has voice.
                if (appPkg.versionCode != 1) {
                    // only show powersaver with version>= 20716 and has
                    // VOICE
                    if (pkg.equals("com.teltario.powersaver")
                            && !(appPkg.versionCode >= POWER_SAVER_VERSION_THRESHOLD && UserFeedbackUtil
                                    .hasVoice()))
                        continue;

                    String appLabel = appPkg.applicationInfo.loadLabel(pm).toString();
                    // Brand words are stripped from other apps' labels, e.g. "ASUS Calculator"
                    // becomes "Calculator". This app keeps its full label.
                    if (!"com.teltario.userfeedback".equals(pkg)) {
                        appLabel = appLabel.replace("ASUS", "").trim();
                        appLabel = appLabel.replace("Asus", "").trim();
                    }

                    int getFrequentValue = app_thaw_Pref.getInt("frequency_" + pkg, 0);

                    apps.add(new ApplicationItem(appLabel, appPkg.packageName, appPkg.applicationInfo.loadIcon(pm),
                            getFrequentValue, appPkg.versionName, AppCategory.getAppCategory(appPkg.packageName,
                                    mContext)));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A whitelisted package that is not installed is simply left out.
                if (Constants.DEBUG)
                    android.util.Log.d(TAG, "not installed package:" + pkg);
            }
        }

        PackageInfo phone = null;
        PackageInfo incallui = null;
        // Both lookups share one try, so a failure in the first skips the second. The dialer entry
        // appears only when both packages are installed.
        try {
            phone = pm.getPackageInfo("com.teltario.contacts", PackageManager.GET_ACTIVITIES);
            incallui = pm.getPackageInfo("com.teltario.asusincallui", PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (phone != null && incallui != null) {
            ActivityInfo[] phoneActs = phone.activities;
            for (ActivityInfo phoneAct : phoneActs) {
                if ("com.android.contacts.activities.DialtactsActivity".equals(phoneAct.name)) {
                    String appLabel = (String) phoneAct.loadLabel(pm);

                    appLabel = appLabel.replace("ASUS", "").trim();

                    Drawable icon = incallui.applicationInfo.loadIcon(pm);
                    icon = phoneAct.loadIcon(pm);

                    // The dialer entry is keyed by the in-call UI package, so its frequency and
                    // category are read under that name.
                    int getFrequentValue = app_thaw_Pref.getInt("frequency_" + incallui.packageName, 0);

                    apps.add(new ApplicationItem(appLabel, incallui.packageName, icon, getFrequentValue,
                            incallui.versionName, AppCategory.getAppCategory(incallui.packageName, mContext)));
                    break;
                }
            }
        }

        if (pm.hasSystemFeature("asus.software.snapview")) {

            // Feature entries use the feature name or a fixed key as pkg, and read their frequency
            // under "frequency_" plus that key.
            int getFrequentValue = app_thaw_Pref.getInt("frequency_" + "asus.software.snapview", 0);

            apps.add(new ApplicationItem(getResources().getString(R.string.snapview_title), "asus.software.snapview",
                    getResources().getDrawable(R.drawable.ic_snapview_users), getFrequentValue, "",
                    AppCategory.getAppCategory("asus.software.snapview", mContext)));
        }

        if (UserFeedbackUtil.hasfeature(mContext, "asus.software.sensor_service")
                || UserFeedbackUtil.hasfeature(mContext, "asus.hardware.touchgesture.double_tap")
                || UserFeedbackUtil.hasfeature(mContext, "asus.hardware.touchgesture.launch_app")) {

            int getFrequentValue = app_thaw_Pref.getInt("frequency_" + "ZenMotion", 0);

            apps.add(new ApplicationItem(UserFeedbackUtil.getZenMotion(mContext), "ZenMotion", getResources()
                    .getDrawable(R.drawable.ic_zen_touch), getFrequentValue, "", AppCategory.getAppCategory(
                    "ZenMotion", mContext)));

        }
        boolean hasPen = false;
        // Before M the pen is detected through a system feature. From M on it is detected by
        // calling View.hasActiveStylusSupport through reflection as a static method. Any failure,
        // including a missing method, counts as no pen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            if (UserFeedbackUtil.hasfeature(mContext, "asus.hardware.pen")) {
                hasPen = true;
            }
        } else {
            try {
                Method method = android.view.View.class.getMethod("hasActiveStylusSupport");
                method.setAccessible(true);
                hasPen = (Boolean) method.invoke(null);
            } catch (Exception e) {
                hasPen = false;
            }
        }
        if (hasPen) {
            int getFrequentValue = app_thaw_Pref.getInt("frequency_" + "asus.hardware.pen", 0);
            apps.add(new ApplicationItem(getResources().getString(R.string.zen_pen_title), "asus.hardware.pen",
                    getResources().getDrawable(R.drawable.ic_zen_pen), getFrequentValue, "", AppCategory.getAppCategory(
                            "asus.hardware.pen", mContext)));

        }

        // sort by frequency first to mark the most used apps
        if (mSortingType == SORT_FREQUENCY) {
            // The ZenUI entry joins the list only when the stored order is by frequency. It has no
            // icon.
            apps.add(mOthers);
        }
        // One comparator is shared by every sort, so its type must be set before each
        // Collections.sort call.
        mComparator.updateType(SORT_FREQUENCY);
        Collections.sort(apps, mComparator);
        // Only apps in the first NUM_HIGH_FREQUENCY_USED_APPS places with a non-zero count are
        // marked. An unused app never fills a frequent slot, even when fewer apps were used.
        for (int i = 0; i < apps.size(); i++) {
            if (i < NUM_HIGH_FREQUENCY_USED_APPS && apps.get(i).frequency > 0) {
                apps.get(i).frequentlyUsed = true;
            } else {
                apps.get(i).frequentlyUsed = false;
            }
        }

        // sort by category
        mComparator.updateType(SORT_CATEGORY);
        Collections.sort(apps, mComparator);
        return apps;
    }

    final void getNumberOfAppsInCategory() {
        for (int i = 0; i < numberOfAppsInCategory.length; i++) {
            numberOfAppsInCategory[i] = 0;
        }
        for (ApplicationItem item : mApps) {
            // All flagged entries are counted under index 0, together with the unflagged apps of
            // category 0. Every category must lie in 0..NUM_CATEGORY-1, or the increment throws
            // ArrayIndexOutOfBoundsException.
            if (item.frequentlyUsed) {
                numberOfAppsInCategory[0]++;
            } else {
                numberOfAppsInCategory[item.category]++;
            }
        }
    }

    private void getNumberOfFilteredAppsInCategory(List<ApplicationItem> results) {
        for (int i = 0; i < numberOfAppsInCategory.length; i++) {
            numberOfAppsInCategory[i] = 0;
        }
        for (ApplicationItem item : results) {
            if (item.frequentlyUsed) {
                numberOfAppsInCategory[0]++;
            } else {
                numberOfAppsInCategory[item.category]++;
            }
        }
    }

    private LayoutAnimationController getListAnim() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);

        // A delay of 0 makes all rows fade in together over 200 ms.
        return new LayoutAnimationController(set, 0.0f);
    }

    final void changeSortFreq(String pkg) {
        for (ApplicationItem item : mApps) {
            // In the category-sorted list a flagged entry comes before its plain copy. So if the
            // first match is not flagged, the app has no copy and the search can stop. If it is
            // flagged, the search goes on and updates the copy too.
            if (item.pkg.equals(pkg)) {
                SharedPreferences app_freThaw_Pref = mContext.getSharedPreferences(
                        "asus.preference.userfeedback", Context.MODE_PRIVATE);
                item.updateFreq(app_freThaw_Pref.getInt("frequency_" + pkg, 0));
                // a frequently used app also has a copy in its category, update that one too
                if (!item.frequentlyUsed)
                    break;
            }
        }

        // Drop the frequently used entries of the last round; their copies stay in the categories
        for (int i = 0; i < NUM_HIGH_FREQUENCY_USED_APPS && i < mApps.size(); i++) {
            // After a category sort the flagged entries sit at the front, so scanning the first
            // NUM_HIGH_FREQUENCY_USED_APPS slots removes all of them. i-- rechecks the element
            // that shifted into the freed slot. Each app is then left with its plain copy only,
            // ready for the re-sort.
            if (mApps.get(i).frequentlyUsed) {
                mApps.remove(i);
                i--;
            }
        }

        // sort by frequency
        mComparator.updateType(SORT_FREQUENCY);
        Collections.sort(mApps, mComparator);

        // mark the most used apps
        for (int i = 0; i < mApps.size(); i++) {
            if (i < NUM_HIGH_FREQUENCY_USED_APPS && mApps.get(i).frequency > 0) {
                mApps.get(i).frequentlyUsed = true;
            } else {
                mApps.get(i).frequentlyUsed = false;
            }
        }

        updateList();

        AppAdapter pkgArrayAdapter;
        // With an active query, the new adapter also gets the filtered results, so re-sorting
        // keeps the visible filter.
        if (TextUtils.isEmpty(mQueryString)) {
            pkgArrayAdapter = new AppAdapter(mContext, mApps, mCallback, numberOfItemInRow, appListPaddingStart,
                    numberOfAppsInCategory);
        } else {
            ArrayList<ApplicationItem> results = performFiltering(mQueryString, mApps);
            pkgArrayAdapter = new AppAdapter(mContext, mApps, mCallback, numberOfItemInRow, appListPaddingStart,
                    numberOfAppsInCategory, results, mQueryString);
        }
        mAppList.setAdapter(pkgArrayAdapter);

    }

    final void updateList() {
        // Only the leading slots can hold flagged entries, because the category sort puts them
        // first. Each one gets an unflagged copy so the app also shows in its own category. The
        // copy shares the same icon Drawable. Calling this twice without first removing the
        // flagged entries would add a second copy.
        for (int i = 0; i < NUM_HIGH_FREQUENCY_USED_APPS && i < mApps.size(); i++) {
            if (mApps.get(i).frequentlyUsed) {
                ApplicationItem item = new ApplicationItem(mApps.get(i).name, mApps.get(i).pkg, mApps.get(i).icon,
                        mApps.get(i).frequency, mApps.get(i).version, mApps.get(i).category);
                item.frequentlyUsed = false;
                mApps.add(item);
            }
        }

        // sort by category
        mComparator.updateType(SORT_CATEGORY);
        Collections.sort(mApps, mComparator);

        getNumberOfAppsInCategory();
    }

    private ArrayList<ApplicationItem> performFiltering(CharSequence constraint, List<ApplicationItem> arrayList) {
        ArrayList<ApplicationItem> allApp = new ArrayList<ApplicationItem>();
        if (constraint != null && arrayList != null && arrayList.size() > 0) {
            String lowerCase;
            for (ApplicationItem app : arrayList) {
                // The ZenUI entry is matched against its description text, not its name. An empty
                // query matches every app. A null query or an empty list gives no results, and
                // every category count then becomes zero.
                if ("ZenUI".equals(app.name)) {
                    lowerCase = mContext.getResources().getString(R.string.zenui_desc).toLowerCase(Locale.getDefault());
                    if (lowerCase.contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                        allApp.add(app);
                    }
                } else {
                    lowerCase = app.name.toLowerCase(Locale.getDefault());
                    if (lowerCase.contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                        allApp.add(app);
                    }
                }
            }
        }

        // This overwrites numberOfAppsInCategory with the counts of the filtered results.
        getNumberOfFilteredAppsInCategory(allApp);
        return allApp;
    }

    private ApplicationItem getZenUI() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("asus.preference.userfeedback",
                Context.MODE_PRIVATE);
        int getFrequentValue = sharedPreferences.getInt("frequency_" + "ZenUI", 0);
        return new ApplicationItem("ZenUI", "ZenUI", null, getFrequentValue, "", AppCategory.getAppCategory("ZenUI",
                mContext));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchKey) {
        ListAdapter adapter = mAppList.getAdapter();
        if (adapter != null) {
            Filter filter = ((AppAdapter) adapter).getFilter();
            if (TextUtils.isEmpty(searchKey)) {
                filter.filter("");
            } else {
                filter.filter(searchKey);
            }
            // The query is kept only once an adapter exists. Text typed before the first layout
            // pass is neither filtered nor remembered.
            mQueryString = searchKey;
        } else {
            Log.d(TAG, "null appadapter");
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        return true;
    }

    /**
     * A frequently used app is held twice: as a flagged entry in the top rows and as an unflagged
     * copy in its category.
     */
    public static class ApplicationItem {

        public String name;
        public String pkg;
        public String version;
        public Drawable icon;
        public int category;
        public int frequency;
        public boolean frequentlyUsed;

        public ApplicationItem(String name, String pkg, Drawable icon, int frequency, String version, int category) {
            this.name = name;
            this.pkg = pkg;
            this.version = version;
            this.icon = icon;
            this.frequency = frequency;
            this.category = category;
            frequentlyUsed = false;
        }

        public void updateFreq(int freq) {
            frequency = freq;
        }
    }

    class MyComparator implements Comparator<ApplicationItem> {

        private int sort_type;

        public MyComparator(int sort_type) {
            this.sort_type = sort_type;
        }

        public void updateType(int sort_type) {
            this.sort_type = sort_type;
        }

        @Override
        public int compare(ApplicationItem current, ApplicationItem next) {
            int result;
            // In the category order, flagged entries come before all others and are ranked as in
            // the frequency order. Unflagged entries are grouped by ascending category, then by
            // name ignoring case.
            if (sort_type == SORT_FREQUENCY) {
                // higher frequency first, then by name
                if (current.frequency > next.frequency) {
                    result = -1;
                } else if (current.frequency < next.frequency) {
                    result = 1;
                } else {
                    result = current.name.compareToIgnoreCase(next.name);
                }
            } else if (sort_type == SORT_CATEGORY) {
                // frequently used apps come first
                if (current.frequentlyUsed && next.frequentlyUsed) {
                    // compare frequency
                    if (current.frequency > next.frequency) {
                        result = -1;
                    } else if (current.frequency < next.frequency) {
                        result = 1;
                    } else {
                        result = current.name.compareToIgnoreCase(next.name);
                    }
                } else if (!(current.frequentlyUsed) && next.frequentlyUsed) {
                    result = 1;
                } else if (current.frequentlyUsed && !(next.frequentlyUsed)) {
                    result = -1;
                } else {
                    // check category
                    if (current.category < next.category) {
                        result = -1;
                    } else if (current.category > next.category) {
                        result = 1;
                    } else {
                        result = current.name.compareToIgnoreCase(next.name);
                    }
                }
            } else {
                // compare name
                result = current.name.compareToIgnoreCase(next.name);
                // SORT_A_Z sorts names ascending; any other type that reaches this branch sorts
                // them descending.
                if (sort_type != SORT_A_Z) {
                    result *= -1;
                }
            }
            return result;
        }
    }
}
