/*
 * Flattens a category-sorted app list into list rows. Each row is either a category title, stored
 * as the category's index, or a row of up to mItemsInRow apps; buildRows produces these from
 * per-category counts. getView inflates a title or a row of app entries by row type. Clicking an
 * entry adds one to the app's use count in shared preferences, opens its FAQ and tells the
 * callback. Filtering matches names in the background and rebuilds the rows from the matches and
 * fresh counts when the results are published.
 */
package com.teltario.userfeedback.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.AppListCallback;
import com.teltario.userfeedback.util.UserFeedbackUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app list: a title row per category (the most used apps first) and rows of app icons under it. A tap opens
 * the app's FAQ in the portal and counts the use (frequency_<pkg>). The filter narrows the apps by name.
 */
public class AppAdapter extends BaseAdapter implements Filterable {
    /**
     * Indexed by category number, with index 0 the frequently used group. The filter sizes its
     * counts array from this length, so appsInCategory is expected to follow the same indices.
     */
    private static final int[] CATEGORY_TITLES = {R.string.app_category_Freq, R.string.app_category_Social,
            R.string.app_category_Personalization, R.string.app_category_Multimedia,
            R.string.app_category_Productivity, R.string.app_category_Photography, R.string.app_category_Weather,
            R.string.app_category_Health, R.string.app_category_ZenLink, R.string.app_category_Others};
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_APPS = 1;

    private final Context mContext;
    private final List<AppListFragment.ApplicationItem> mApps;
    private final AppListCallback mCallback;
    private final int mItemsInRow;
    private final int mPaddingStart;
    // a category's index (Integer) or the apps of one row
    private final List<Object> mRows = new ArrayList<>();

    public AppAdapter(Context context, List<AppListFragment.ApplicationItem> apps, AppListCallback callback,
            int itemsInRow, int paddingStart, int[] appsInCategory) {
        mContext = context;
        mApps = apps;
        mCallback = callback;
        // At least 1, because buildRows steps by this value; a 0 would never advance its loop.
        mItemsInRow = Math.max(1, itemsInRow);
        mPaddingStart = paddingStart;
        buildRows(apps, appsInCategory);
    }

    public AppAdapter(Context context, List<AppListFragment.ApplicationItem> apps, AppListCallback callback,
            int itemsInRow, int paddingStart, int[] appsInCategory, ArrayList<AppListFragment.ApplicationItem> results,
            String query) {
        this(context, apps, callback, itemsInRow, paddingStart, appsInCategory);
        // Rows are rebuilt from the filtered results, replacing the rows built from all apps by
        // the constructor it delegates to.
        buildRows(results, appsInCategory);
    }

    /** The apps come sorted by category, the most used first; the counts say how many each category has. */
    private void buildRows(List<AppListFragment.ApplicationItem> apps, int[] appsInCategory) {
        // Clearing first makes a rebuild after filtering replace the old rows instead of adding to
        // them.
        mRows.clear();
        int start = 0;
        for (int category = 0; category < appsInCategory.length; category++) {
            // Empty categories get no title row at all.
            if (appsInCategory[category] == 0) {
                continue;
            }
            mRows.add(category);
            // For example, with 4 apps per row and counts {5, 0, 3}, the rows are: title 0, apps 0
            // to 3, app 4, title 2, apps 5 to 7.
            int end = start + appsInCategory[category];
            for (int i = start; i < end; i += mItemsInRow) {
                // The counts must sum to at most apps.size(), or subList throws. Each row copies
                // its slice, so it does not stay a view into the source list.
                mRows.add(new ArrayList<>(apps.subList(i, Math.min(i + mItemsInRow, end))));
            }
            start = end;
        }
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Integer rows are titles and list rows are apps. Together with the two view types, this
        // keeps recycled views matched to their row kind.
        return mRows.get(position) instanceof Integer ? TYPE_TITLE : TYPE_APPS;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows themselves are not selectable; taps go to the click listener on each app entry
        // instead.
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (getItemViewType(position) == TYPE_TITLE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_app_category_title, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.category_title)).setText(CATEGORY_TITLES[(Integer) mRows.get(position)]);
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_app_list_row, parent, false);
        }
        LinearLayout row = (LinearLayout) convertView.findViewById(R.id.app_lists);
        // The start padding is set on every bind, while the other sides keep the layout's own
        // values.
        row.setPaddingRelative(mPaddingStart, row.getPaddingTop(), row.getPaddingEnd(), row.getPaddingBottom());
        // A recycled row still holds the previous row's entries, so they are removed before the
        // current apps are added.
        row.removeAllViews();
        for (final AppListFragment.ApplicationItem app : (List<AppListFragment.ApplicationItem>) mRows.get(position)) {
            View entry = inflater.inflate(R.layout.fragment_app_entry, row, false);
            if (app.icon != null) {
                ((ImageView) entry.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
            }
            ((TextView) entry.findViewById(R.id.title)).setText(app.name);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = "frequency_" + app.pkg;
                    SharedPreferences preferences = mContext.getSharedPreferences(
                            "asus.preference.userfeedback", Context.MODE_PRIVATE);
                    // The count starts from 0 for an app never tapped. commit writes synchronously
                    // before the portal opens.
                    preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).commit();
                    UserFeedbackUtil.launchPortal(mContext, app.pkg, true, app.name, "");
                    // The callback runs after the count is stored, so it sees the updated value.
                    mCallback.updateFrequency(app.pkg);
                }
            });
            row.addView(entry);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread. Both the query and the names are lowercased
                // with the default locale, which makes the match a case-insensitive substring
                // test; an empty query matches every app.
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                List<AppListFragment.ApplicationItem> found = new ArrayList<>();
                int[] counts = new int[CATEGORY_TITLES.length];
                for (AppListFragment.ApplicationItem app : mApps) {
                    // The ZenUI entry is matched against its description string instead of its
                    // name.
                    String name = "ZenUI".equals(app.name) ? mContext.getString(R.string.zenui_desc) : app.name;
                    if (name.toLowerCase(Locale.getDefault()).contains(query)) {
                        found.add(app);
                        // Frequently used apps are counted under category 0 rather than their own
                        // category.
                        counts[app.frequentlyUsed ? 0 : app.category]++;
                    }
                }
                FilterResults results = new FilterResults();
                // The matches and their counts travel together, so publishResults can rebuild the
                // rows from both.
                results.values = new Object[] {found, counts};
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the UI thread, so the rows are rebuilt and the list refreshed
                // there.
                Object[] values = (Object[]) results.values;
                buildRows((List<AppListFragment.ApplicationItem>) values[0], (int[]) values[1]);
                notifyDataSetChanged();
            }
        };
    }
}
