/*
 * Supplies a FAQ fragment with its own list layout and an adapter that puts diagnostic test rows
 * before the articles. The test list comes from the hosting activity when that host is an
 * AssistanceCategoryActivity.
 */
package com.teltario.userfeedback.fragment;

import com.teltario.userfeedback.AssistanceCategoryActivity;
import com.teltario.userfeedback.R;
import com.uservoice.uservoicesdk.adapter.FAQAdapter;
import com.uservoice.uservoicesdk.fragment.FAQFragment;

public class AssistanceCategoryFAQFragment extends FAQFragment {
    private AssistanceCategoryFAQAdapter mAdapter;

    @Override
    protected int setupLayout() {
        return R.layout.assistance_item_list;
    }

    @Override
    public FAQAdapter getFAQAdapter() {
        // Each call builds a new adapter and replaces the stored one.
        mAdapter = new AssistanceCategoryFAQAdapter(getActivity());
        if(getActivity() instanceof AssistanceCategoryActivity){
            mAdapter.setTestItemList(((AssistanceCategoryActivity)getActivity()).getTestItemList());
        }
        return mAdapter;
    }
}
