/*
 * Backs a ListView of instant-answer search results, showing only the articles of the current
 * ListInstantAnswers as rows with an article icon and title. refresh replaces the result set and
 * redraws, defaulting the search type to Article. clear resets the type and empties both the
 * article and suggestion lists. Every row has one view type, so getView always routes to
 * getArticleView, which rebinds a recycled or newly inflated uv_instant_answer_item view.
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
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.fragment.IndexSearchFragment.SearchType;

import java.util.ArrayList;
import java.util.List;

public class IndexSearchAdapter extends BaseAdapter{

    private ListInstantAnswers mListInstantAnswers;
    private List<Article> mArticles;
    /**
     * Kept alongside the articles but not counted as rows; getCount covers articles alone.
     */
    private List<Suggestion> mSuggestions;
    private Context mContext;
    private SearchType mSearchType = SearchType.Article;

    private final static int ARTICLE_TYPE = 0;

    public IndexSearchAdapter(Context context){
        mListInstantAnswers = new ListInstantAnswers();
        mArticles = new ArrayList<Article>();
        mSuggestions = new ArrayList<Suggestion>();
        mContext = context;
    }

    /**
     * The given results must be non-null, since their article and suggestion lists are read at
     * once.
     */
    public IndexSearchAdapter(Context context,ListInstantAnswers listInstantAnswers){
        mListInstantAnswers = listInstantAnswers;
        mArticles = listInstantAnswers.getArticles();
        mSuggestions = listInstantAnswers.getSuggestions();
        mContext = context;
    }

    public void refresh(ListInstantAnswers listInstantAnswers){
        // The single-argument form treats the results as an article search.
        refresh(SearchType.Article,listInstantAnswers);
    }

    public void refresh(SearchType type, ListInstantAnswers listInstantAnswers){
        mListInstantAnswers = listInstantAnswers;
        mSearchType = type;
        mArticles = listInstantAnswers.getArticles();
        mSuggestions = listInstantAnswers.getSuggestions();
        notifyDataSetChanged();
    }

    public ListInstantAnswers getListInstantAnswers(){
        return mListInstantAnswers;
    }

    public void clear(){
        mSearchType = SearchType.Article;
        // Empties the lists in place; getListInstantAnswers still returns the last results object.
        mArticles.clear();
        mSuggestions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Object getItem(int i) {
        return mArticles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Article ids must be strings holding a decimal number; Long.parseLong throws
        // NumberFormatException for any other value.
        return Long.parseLong(mArticles.get(i).getId());
    }

    @Override
    public View getView(int i, android.view.View view,final android.view.ViewGroup viewGroup) {
        switch (getItemViewType(i)){
            case ARTICLE_TYPE:
                return getArticleView(i,view,viewGroup);
            default:
                return null;
        }
    }

    /**
     * Public so callers can build an article row directly; it expects i to be a valid article
     * index.
     */
    public android.view.View getArticleView(final int i, android.view.View view, final android.view.ViewGroup viewGroup) {
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.uv_instant_answer_item, viewGroup, false);
        }
        TextView titleTextView = (TextView)ViewHolder.get(view, R.id.uv_title);
        TextView detailTextView = (TextView) ViewHolder.get(view, R.id.uv_detail);
        View statusTV = ViewHolder.get(view, R.id.uv_suggestion_details);
        // The suggestion-details area and the icon are reset on every bind because the view may be
        // recycled from another row.
        statusTV.setVisibility(View.GONE);
        ImageView iconImageView = (ImageView)ViewHolder.get(view, R.id.uv_icon);
        iconImageView.setVisibility(View.VISIBLE);
        iconImageView.setImageResource(R.drawable.uv_article);

        final Article article = (Article)getItem(i);
        titleTextView.setText(article.getTitle());
        if( (article.getTopic() != null) && (article.getTopic().getName() != null) ) {
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText(article.getTopic().getName());
        } else {
            detailTextView.setVisibility(View.GONE);
        }
        detailTextView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // A single row type, matching ARTICLE_TYPE as the only value getItemViewType returns.
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return ARTICLE_TYPE;
    }
}
