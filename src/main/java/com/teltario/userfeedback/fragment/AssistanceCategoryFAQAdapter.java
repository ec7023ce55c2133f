/*
 * Extends the inherited FAQ adapter so it shows a list of diagnostic test rows first, then one
 * spacer row, then the inherited article rows. With n test items, positions 0 to n-1 are tests,
 * position n is the spacer, and later positions are passed to the parent with n+1 subtracted.
 * getItemCount, getItemViewType and onBindViewHolder all read mTestItemList without a null check,
 * so setTestItemList must be called before the RecyclerView asks for counts or types. When the
 * parent has no articles, the spacer is left out and only tests are listed.
 */
package com.teltario.userfeedback.fragment;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.diagnosis.SmmiTestItem;
import com.uservoice.uservoicesdk.adapter.FAQAdapter;

import java.util.List;

public class AssistanceCategoryFAQAdapter extends FAQAdapter {
    private final static int VIEW_TYPE_TEST = 0;
    private final static int VIEW_TYPE_ARTICLE = 1;
    private final static int VIEW_TYPE_SPACE = 2;

    /**
     * Held as the caller's list reference and still null until setTestItemList runs. Its size sets
     * where the spacer and the articles begin.
     */
    private List<SmmiTestItem> mTestItemList;

    public AssistanceCategoryFAQAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_TEST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.assistance_item_view, parent, false);
            vh = new ItemViewHolder(v);
        } else if (viewType == VIEW_TYPE_SPACE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.assistance_space, parent, false);
            vh = new SpaceViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_item_faq, parent, false);
            vh = new FAQAdapter.ArticleViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type comes from the position. With 3 tests, positions 0 to 2 are tests, 3 is
        // the spacer and 4 is article 0.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_TEST) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final SmmiTestItem item = mTestItemList.get(position);

            itemHolder.mIcon.setImageResource(item.getImageId());
            itemHolder.mTitle.setText(item.getLabelId());
            itemHolder.mSummary.setText(item.getDescriptionId());
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.sendEvent("SmmiTest", "Click_" + item.name(), "CSC", null);
                    SmmiTestItem.launchSmmiTestItem(getContext(), item.name());
                }
            });

            // The last test row hides its divider so no line sits above the spacer. Both branches
            // set visibility because recycled holders keep the state of their last bind.
            if(position == mTestItemList.size()-1) {
                itemHolder.mDivider.setVisibility(View.GONE);
            }else{
                itemHolder.mDivider.setVisibility(View.VISIBLE);
            }
        } else if (viewType != VIEW_TYPE_SPACE) {

            // Maps this adapter's position to the parent's article index. With 3 tests, position 5
            // becomes 5 - 3 - 1 = article 1.
            super.onBindViewHolder(holder, position - mTestItemList.size() - 1);

        }
    }

    @Override
    public int getItemCount() {
        // With 3 tests and 10 articles this gives 14 rows, counting the spacer. With no articles
        // it gives only 3, so getItemViewType never returns the spacer or article type.
        return super.getItemCount() > 0 ? super.getItemCount() + mTestItemList.size() + 1 : mTestItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mTestItemList.size()) {
            return VIEW_TYPE_TEST;
        } else if (position == mTestItemList.size()) {
            return VIEW_TYPE_SPACE;
        } else {
            return VIEW_TYPE_ARTICLE;
        }
    }

    /**
     * Call this before the adapter is attached, because every count and type lookup dereferences
     * the list.
     */
    public void setTestItemList(List<SmmiTestItem> testItemList) {
        this.mTestItemList = testItemList;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIcon;
        public TextView mTitle;
        public TextView mSummary;
        public View mDivider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            mTitle = (TextView) itemView.findViewById(R.id.txt_title);
            mSummary = (TextView) itemView.findViewById(R.id.txt_summary);
            mDivider = itemView.findViewById(R.id.item_divider);
        }
    }

    /**
     * Holds only the inflated spacer. onBindViewHolder binds nothing for this type.
     */
    public class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

}
