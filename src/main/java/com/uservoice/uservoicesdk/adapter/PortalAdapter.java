package com.uservoice.uservoicesdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uservoice.uservoicesdk.R$layout;
import com.uservoice.uservoicesdk.R$plurals;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Forum;

import java.util.ArrayList;
import java.util.List;

public class PortalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_FORUM = 0;
    private static final int VIEW_ARTICLE = 1;

    private Forum mForum;
    private List<Article> mListArticle = new ArrayList<>();

    private int mForumSuggestionCounter = -1;

    PortalAdapter$OnPortalItemClick mListener;

    public void setForum(Forum forum) {
        this.mForum = forum;
        notifyDataSetChanged();
    }

    public void setArticleList(List<Article> articles) {
        this.mListArticle = articles;
        notifyDataSetChanged();
    }

    public void setForumSuggestionCounter(int count) {
        mForumSuggestionCounter = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int num = 0;
        if (mForum != null) {
            num++;
        }
        return num + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_FORUM;
        } else {
            return VIEW_ARTICLE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case VIEW_FORUM:
                onBindForum((PortalAdapter$ForumViewHolder) holder, position);
                break;
            case VIEW_ARTICLE:
                onBindArticle((PortalAdapter$ArticleViewHolder) holder, position);
                break;
        }
    }

    private void onBindForum(PortalAdapter$ForumViewHolder holder, int position) {
        if (mForumSuggestionCounter != -1) {

            String suggestionCount = String.valueOf(mForumSuggestionCounter);
            if (mForumSuggestionCounter > 999) {
                suggestionCount = "999+";
            }
            holder.suggestionCounter.setText(suggestionCount);
            holder.suggestionCounterUnit
                    .setText(holder.suggestionCounterUnit.getResources().getQuantityString(R$plurals.uf_sdk_topics, mForumSuggestionCounter));

            holder.suggestionCounterArea.setVisibility(View.VISIBLE);
            holder.suggestionCounterLoadingbar.setVisibility(View.GONE);
        } else {
            holder.suggestionCounterArea.setVisibility(View.GONE);
            holder.suggestionCounterLoadingbar.setVisibility(View.VISIBLE);
        }
    }

    private void onBindArticle(PortalAdapter$ArticleViewHolder holder, int position) {
        holder.articleListView.setAdapter(new ArticleAdapter(mListArticle));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_FORUM:
                View v = LayoutInflater.from(parent.getContext()).inflate(R$layout.uv_adapter_portal_forum, parent, false);
                holder = new PortalAdapter$ForumViewHolder(this, v);
                break;
            case VIEW_ARTICLE:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R$layout.uv_adapter_atricle_list, parent, false);
                holder = new PortalAdapter$ArticleViewHolder(this, v1);
                break;
        }
        return holder;
    }

    public void setListener(PortalAdapter$OnPortalItemClick listener) {
        mListener = listener;
    }

}
