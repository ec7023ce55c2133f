/*
 * Backs the category list: each row shows a category's icon and title, and its click either starts
 * the contact screen or starts the category screen with the self-tests the category picks from the
 * full test list. The adapter keeps the lists it is given without copying them, so the row count
 * and the rows follow what those lists hold whenever the list view asks.
 */
package com.teltario.userfeedback.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.userfeedback.AssistanceCategoryActivity;
import com.teltario.userfeedback.ContactActivity;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.diagnosis.SmmiTestItem;

import java.util.List;

/**
 * The Assistance categories; a tap opens the category with its self-tests, "Contact us" the contact screen.
 */
public class AssistanceAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AssistanceFragment.Category> mCategories;
    /**
     * The full set of self-tests; each category's click narrows it with getTestItemList before
     * handing it on.
     */
    private final List<SmmiTestItem> mTestItems;

    public AssistanceAdapter(Context context, List<AssistanceFragment.Category> categories, List<SmmiTestItem> testItems) {
        mContext = context;
        mCategories = categories;
        mTestItems = testItems;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public AssistanceFragment.Category getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift if the category list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.assistance_item_view, parent, false);
        }
        final AssistanceFragment.Category category = getItem(position);
        ((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(category.getIconResId());
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(category.getDisplayNameResId());
        // The summary is hidden on every bind, so no row shows it, whether recycled or new.
        convertView.findViewById(R.id.txt_summary).setVisibility(View.GONE);
        // The listener is set again on every bind, so a recycled row always opens the category now
        // at its position, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (category == AssistanceFragment.Category.contactasus) {
                    mContext.startActivity(new Intent(mContext, ContactActivity.class));
                    return;
                }
                AssistanceCategoryActivity.start(mContext, category, category.getTestItemList(mTestItems));
            }
        });
        return convertView;
    }
}
