/*
 * Builds a RecyclerView with at most two rows: a forum row that shows a suggestion count or a
 * loading bar, and a single row that holds the whole article list inside a LinearListView. Each
 * setter replaces its data and calls notifyDataSetChanged, so every row rebinds. Clicks on either
 * row go through the shared mListener field. Each view holder reads that field from its adapter
 * reference at click time, so setListener may be called after the holders exist.
 */
package com.uservoice.uservoicesdk.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.ui.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class PortalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_FORUM = 0;
    private static final int VIEW_ARTICLE = 1;

    private Forum mForum;
    private List<Article> mListArticle = new ArrayList<>();

    /**
     * -1 means no count has arrived yet, and while it holds, onBindForum shows the loading bar
     * instead of the counter.
     */
    private int mForumSuggestionCounter = -1;

    OnPortalItemClick mListener;

    public void setForum(Forum forum) {
        this.mForum = forum;
        notifyDataSetChanged();
    }

    public void setArticleList(List<Article> articles) {
        // The caller's list is stored by reference, and every later bind of the article row reads
        // it.
        this.mListArticle = articles;
        notifyDataSetChanged();
    }

    public void setForumSuggestionCounter(int count) {
        mForumSuggestionCounter = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the article row plus a forum row when a forum is set: 2 with a forum and 1
        // without. The article row is counted even when the article list is empty.
        int num = 0;
        if (mForum != null) {
            num++;
        }
        return num + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The forum row exists only at position 0, and only when a forum is set; without a forum,
        // position 0 is the article row.
        if (position == 0 && mForum != null) {
            return VIEW_FORUM;
        } else {
            return VIEW_ARTICLE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case VIEW_FORUM:
                onBindForum((ForumViewHolder) holder, position);
                break;
            case VIEW_ARTICLE:
                onBindArticle((ArticleViewHolder) holder, position);
                break;
        }
    }

    private void onBindForum(ForumViewHolder holder, int position) {
        if (mForumSuggestionCounter != -1) {

            String suggestionCount = String.valueOf(mForumSuggestionCounter);
            // The text is capped, so 1500 shows "999+", but the plural unit below is still chosen
            // from the real count.
            if (mForumSuggestionCounter > 999) {
                suggestionCount = "999+";
            }
            holder.suggestionCounter.setText(suggestionCount);
            holder.suggestionCounterUnit
                    .setText(holder.suggestionCounterUnit.getResources().getQuantityString(R.plurals.uf_sdk_topics, mForumSuggestionCounter));

            holder.suggestionCounterArea.setVisibility(View.VISIBLE);
            holder.suggestionCounterLoadingbar.setVisibility(View.GONE);
        } else {
            holder.suggestionCounterArea.setVisibility(View.GONE);
            holder.suggestionCounterLoadingbar.setVisibility(View.VISIBLE);
        }
    }

    private void onBindArticle(ArticleViewHolder holder, int position) {
        // A new ArticleAdapter is built on every bind, so each dataset change rebuilds the article
        // rows from the current mListArticle.
        holder.articleListView.setAdapter(new ArticleAdapter(mListArticle));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType other than the two known ones leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_FORUM:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_portal_forum, parent, false);
                holder = new ForumViewHolder(this, v);
                break;
            case VIEW_ARTICLE:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_atricle_list, parent, false);
                holder = new ArticleViewHolder(this, v1);
                break;
        }
        return holder;
    }

    public void setListener(OnPortalItemClick listener) {
        mListener = listener;
    }

    /**
     * Row click callback: the forum row reports a plain click, and the article row reports the
     * tapped Article with its index inside the article list.
     */
    public interface OnPortalItemClick {

       void OnForumItemClick();

       void OnArticleItemClick(Article article, int position);
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

       public LinearListView articleListView;
       final PortalAdapter adapter;

       public ArticleViewHolder(PortalAdapter portalAdapter, View itemView) {
          super(itemView);
          this.adapter = portalAdapter;
          this.articleListView = (LinearListView)itemView.findViewById(R.id.uv_article_listView);
          this.articleListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
             @Override
             public void onItemClick(LinearListView listView, View itemView, int position, long id) {
                // The item is read from whatever adapter the latest bind attached, so it matches
                // the current list. The call is skipped when there is no listener or no adapter.
                Adapter articleAdapter = articleListView.getAdapter();
                if(adapter.mListener != null && articleAdapter != null) {
                   adapter.mListener.OnArticleItemClick((Article)articleAdapter.getItem(position), position);
                }

             }
          });
       }
    }

    public static class ForumViewHolder extends RecyclerView.ViewHolder {

       public TextView suggestionCounter;
       public TextView suggestionCounterUnit;
       public ViewGroup suggestionCounterArea;
       public ProgressBar suggestionCounterLoadingbar;
       final PortalAdapter adapter;

       public ForumViewHolder(PortalAdapter portalAdapter, View itemView) {
          super(itemView);
          this.adapter = portalAdapter;
          this.suggestionCounter = (TextView) itemView.findViewById(R.id.uv_suggestionCounter);
          this.suggestionCounterUnit = (TextView) itemView.findViewById(R.id.uv_suggestionCounter_unit);
          this.suggestionCounterArea = (ViewGroup) itemView.findViewById(R.id.uv_suggestionCounter_area);
          // The whole forum row is clickable, and mListener is looked up when the row is clicked,
          // not when the holder is built.
          itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                if(adapter.mListener != null) {
                   adapter.mListener.OnForumItemClick();
                }

             }
          });
          this.suggestionCounterLoadingbar = (ProgressBar) itemView.findViewById(R.id.uv_suggestion_counter_loadingbar);
       }
    }
}
