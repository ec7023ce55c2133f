/*
 * Lists article search results in a ListView, one row per Article taken from a ListInstantAnswers
 * result. refresh swaps in a new result and search type, then redraws. clear empties the current
 * article list in place and resets the type to Article. Every row uses the single article type,
 * and child views are found through the tag cache in ViewHolder.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListInstantAnswers;
import com.uservoice.uservoicesdk.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private static final int ARTICLE_TYPE = 0;
    private Context mContext;
    private ListInstantAnswers listInstantAnswers;
    private List<Article> articles;
    /**
     * refresh sets this and clear resets it, but getView never reads it.
     */
    private SearchFragment.SearchType searchType = SearchFragment.SearchType.Article;

    public SearchAdapter(Context pContext) {
        this.listInstantAnswers = new ListInstantAnswers();
        this.articles = new ArrayList<>();
        mContext = pContext;
    }

    public SearchAdapter(Context pContext,ListInstantAnswers pListInstantAnswers) {
        this.listInstantAnswers = pListInstantAnswers;
        this.articles = listInstantAnswers.getArticles();
        mContext = pContext;
    }

    public void refresh(ListInstantAnswers pListInstantAnswers) {
        refresh(SearchFragment.SearchType.Article,pListInstantAnswers);
    }
    public void refresh(SearchFragment.SearchType pSearchType,ListInstantAnswers pListInstantAnswers) {
        this.listInstantAnswers = pListInstantAnswers;
        this.searchType = pSearchType;
        this.articles = listInstantAnswers.getArticles();
        notifyDataSetChanged();
    }

    public ListInstantAnswers getListInstantAnswers() {
        return listInstantAnswers;
    }

    public void clear() {
        this.searchType = SearchFragment.SearchType.Article;
        // This empties the list object currently held rather than replacing it, so getCount drops
        // to 0.
        this.articles.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Article id is a string parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(articles.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        // ARTICLE_TYPE is the only type, so every position takes the article path.
        switch (getItemViewType(position)) {
            case ARTICLE_TYPE:
                view = getArticleView(position, convertView, parent);
                break;
        }
        return view;
    }

    public View getArticleView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and the tag cache in ViewHolder hands back the same
        // child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_instant_answer_item, parent, false);
        }
        TextView titleTextView = (TextView) ViewHolder.get(convertView, R.id.uv_title);
        TextView textTextView = (TextView) ViewHolder.get(convertView, R.id.uv_detail);

        View suggestionDetailsLayout = ViewHolder
                .get(convertView, R.id.uv_suggestion_details);
        ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.uv_icon);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.uv_article);

        Article article = (Article) getItem(position);
        titleTextView.setText(article.getTitle());
        // The topic name is set only when both the topic and its name are non-null.
        if(article.getTopic() != null && article.getTopic().getName() != null) {
            textTextView.setVisibility(View.VISIBLE);
            textTextView.setText(article.getTopic().getName());
        } else {
            textTextView.setVisibility(View.GONE);
        }
        // This runs after the branch above, so the detail text ends up hidden in both cases.
        textTextView.setVisibility(View.GONE);
        suggestionDetailsLayout.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    /**
     * Returns the number of types of Views that will be created by getView(int, View, ViewGroup)
     */
    public int getViewTypeCount() {
        // This must cover the single type that getItemViewType returns, or view recycling breaks.
        return 1;
    }

    @Override
    /** Returns the type of View that will be created by getView(int, View, ViewGroup) for the specified item.*/
    public int getItemViewType(int position) {
        return 0;
    }

}
