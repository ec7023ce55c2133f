/*
 * Backs a ListView showing one suggestion's detail page: a header row for the suggestion, an
 * optional admin-response row, then its comments. Comment pages arrive through addListComments and
 * are kept in mListComments. They are then rebuilt into the flat mCommentData list that getCount,
 * getItem and getCommentView index into, while addNewComment prepends a single comment directly.
 * getView asks getItemViewType for the row kind and delegates to one of three private builders.
 * Each builder inflates its layout only when no recycled view is given, then rebinds every field
 * through ViewHolder.get.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.Response;
import com.uservoice.uservoicesdk.bean.Status;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.util.CollectionUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter{

    /**
     * Flat comments in display order; rows from position 1, or 2 when a response exists, map onto
     * this list.
     */
    private List<Comment> mCommentData;
    /**
     * Must be non-null from construction on: getCount, getItem and getItemViewType all read its
     * response to decide whether the second row is the response row.
     */
    private Suggestion mSuggestion;
    /**
     * Comment pages received so far, in arrival order until getComments sorts them by page number.
     */
    private List<ListComments> mListComments;

    /**
     * Row kinds returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1, here
     * 0 to 2.
     */
    private final static int SUGGESTION_TYPE = 0;
    private final static int COMMENT_TYPE = 1;
    private final static int RESPONESE_TYPE = 2;

    private Context mContext;

    public CommentAdapter(Context context,Suggestion suggestion){
        mSuggestion = suggestion;
        mListComments = new ArrayList<ListComments>();
        mCommentData = new ArrayList<Comment>();
        mContext = context;
    }
    /**
     * Uses the given list itself as the comment list, so addNewComment and clear modify that
     * caller-owned list in place until addListComments replaces it with a rebuilt one.
     */
    public CommentAdapter(Context context,Suggestion suggestion,List<Comment> listComments){
        mSuggestion = suggestion;
        mListComments = new ArrayList<ListComments>();
        mCommentData = listComments;
        mContext = context;
    }

    public void addListComments(ListComments listComments){
        mListComments.add(listComments);
        // Rebuilds the whole comment list from all pages, so a comment inserted earlier by
        // addNewComment survives only if one of the pages contains it.
        mCommentData = getComments();
        notifyDataSetChanged();
    }

    public List<Comment> getListComments(){
        return mCommentData;
    }
    /**
     * Takes the caller's updated suggestion so the header row shows its current fields, and puts
     * the comment first, right after the header or response row.
     */
    public void addNewComment(Suggestion suggestion, Comment comment){
        mSuggestion = suggestion;
        mCommentData.add(0,comment);
        notifyDataSetChanged();
    }

    public Suggestion getSuggestion(){
        return mSuggestion;
    }

    public void clear(){
       mListComments.clear();
       mCommentData.clear();
       notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One header row, one row for the admin response when present, then one per comment; e.g.
        // 3 comments plus a response gives 5 rows.
        return mCommentData.size() + 1 + (mSuggestion.getResponse() == null ? 0 : 1);
    }

    @Override
    public Object getItem(int i) {
        switch (i) {
            case 0:
                return mSuggestion;
            default:
                // Subtracts the header and, when present, the response row: with a response,
                // position 4 maps to comment index 4-1-1=2. The response row itself is bound from
                // mSuggestion directly rather than through getItem.
                return mCommentData.get(i - 1 - (mSuggestion.getResponse() == null ? 0 : 1));
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Dispatch follows getItemViewType, so each builder receives only recycled views of its
        // own layout.
        switch (getItemViewType(i)) {
            case SUGGESTION_TYPE:
                return getSuggestionView(i, view, viewGroup);
            case RESPONESE_TYPE:
                return getResponseView(i, view, viewGroup);
            case COMMENT_TYPE:
                return getCommentView(i, view, viewGroup);
            default:
                return null;
        }
    }

    private View getSuggestionView(int i, View view, ViewGroup viewGroup){
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.uv_adapter_suggestion_detail, viewGroup, false);
        Suggestion suggestion = mSuggestion;
        TextView textTextView = (TextView)ViewHolder.get(view, R.id.uv_suggestion_text);
        textTextView.setText(suggestion.getText());
        TextView nameTextView = (TextView)ViewHolder.get(view, R.id.uv_suggestion_name);
        if (suggestion.getCreater() != null)
            nameTextView.setText(suggestion.getCreater().getName());
        TextView dateTextView = (TextView)ViewHolder.get(view, R.id.uv_suggestion_time);
        dateTextView.setText(DateFormat.getDateInstance().format(suggestion.getCreatedAt()));
        TextView commentCountTextView = (TextView)ViewHolder.get(view, R.id.uv_comment_count);
        commentCountTextView.setText(Utils.getQuantityString(commentCountTextView, R.plurals.uv_comments, suggestion.getCommentsCount()));
        TextView titleTextView = (TextView) ViewHolder.get(view, R.id.uv_suggestion_title);
        titleTextView.setText(suggestion.getTitle());
        TextView suggestionsTextView = (TextView) ViewHolder.get(view, R.id.uv_subscriber_count);
        // The subscriber count is used twice: once to choose the plural form, then as the argument
        // formatted into that form.
        String suggestionsString = suggestionsTextView.getContext().getResources().getQuantityString(R.plurals.uf_sdk_number_of_subscribers_format, suggestion.getSubscriberCount());
        suggestionsTextView.setText(String.format(suggestionsString, suggestion.getSubscriberCount()));
        TextView statusTextView = (TextView)ViewHolder.get(view, R.id.uv_suggestion_status);
        View statusAreaView = ViewHolder.get(view, R.id.uv_suggestion_status_area);
        View statusColorView = ViewHolder.get(view, R.id.uv_suggestion_status_color);
        // Both branches set visibility explicitly because a recycled view may still show the
        // previous suggestion's status.
        if (suggestion.getStatus() == null) {
            statusTextView.setVisibility(View.GONE);
            statusColorView.setVisibility(View.GONE);
            statusAreaView.setVisibility(View.GONE);
        } else {
            statusAreaView.setVisibility(View.VISIBLE);
            // One parsed color drives both the status text and the color swatch.
            int color = Color.parseColor(suggestion.getStatus().getHexColor());
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setTextColor(color);
            // The status name is translated, then uppercased in the device's default locale.
            statusTextView.setText(Suggestion.getTranslationStatus(mContext, suggestion.getStatus().getName()).toUpperCase(Locale.getDefault()));
            statusColorView.setVisibility(View.VISIBLE);
            statusColorView.setBackgroundColor(color);
        }
        return view;
    }

    private View getResponseView(int i, View view, ViewGroup viewGroup){
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.uv_adapter_suggestion_response, viewGroup, false);
        }
        final Response response = mSuggestion.getResponse();
        TextView statusTextView = (TextView)ViewHolder.get(view, R.id.uv_response_status);
        TextView response_name = (TextView)ViewHolder.get(view, R.id.uv_name);
        TextView response_date = (TextView)ViewHolder.get(view, R.id.uv_date);
        TextView response_text = (TextView)ViewHolder.get(view, R.id.uv_text);
        ViewHolder.get(view, R.id.uv_avatar);
        response_name.setText(response.getCreater().getName());
        response_date.setText(DateFormat.getDateInstance().format(response.getCreatedAt()));
        response_text.setText(response.getText());

        final Status status = mSuggestion.getStatus();
        if(status != null) {
            // The formatted admin-response label is set only for a non-empty status name.
            if (!TextUtils.isEmpty(status.getName())) {
                statusTextView.setText(String.format(viewGroup.getContext().getString(R.string.uv_admin_response_format), Suggestion.getTranslationStatus(mContext, status.getName()).toUpperCase(Locale.getDefault())));
            }
            // A hex value that Color.parseColor cannot parse is ignored, keeping the view's
            // current text color.
            try {
                statusTextView.setTextColor(Color.parseColor(status.getHexColor()));
            } catch (IllegalArgumentException e) {
            }
        }
        String avatar_url = response.getCreater().getAvatarUrl();
        if (!TextUtils.isEmpty(avatar_url)) {
            if (avatar_url.startsWith("http"))
            {
            }
        }
        return view;
    }

    private View getCommentView(int i, View view, ViewGroup viewGroup){
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.uv_adapter_comment, viewGroup, false);
        }
        // Goes through getItem so the header and response offset is applied in one place.
        final Comment comment = (Comment)getItem(i);

        TextView name = (TextView)ViewHolder.get(view, R.id.uv_name);
        TextView date = (TextView)ViewHolder.get(view, R.id.uv_date);
        TextView text = (TextView)ViewHolder.get(view, R.id.uv_text);
        ViewHolder.get(view, R.id.uv_avatar);

        name.setText(comment.getCreater().getName());
        date.setText(DateFormat.getDateInstance().format(comment.getCreatedAt()));
        text.setText(comment.getText());

        String avatar_url = comment.getCreater().getAvatarUrl();
        if (!TextUtils.isEmpty(avatar_url)) {
            if (avatar_url.startsWith("http"))
            {
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int i) {
        // Position 1 is the response row only when the suggestion has a response; otherwise it is
        // already the first comment.
        switch (i) {
            case 0:
                return SUGGESTION_TYPE;
            case 1:
                return mSuggestion.getResponse() != null ? RESPONESE_TYPE : COMMENT_TYPE;
            default:
                return COMMENT_TYPE;
        }
    }

    private List<Comment> getComments(){
        // Orders pages by ascending page number so comments concatenate in page order whatever
        // order the pages arrived in; equal page numbers compare as 0 and keep their relative
        // order, since Collections.sort is stable.
        Collections.sort(mListComments,new Comparator<ListComments>(){
            @Override
            public int compare(ListComments o1, ListComments o2) {
                if(o1.getPageInfo().getPage() > o2.getPageInfo().getPage())
                    return 1;
                else if(o1.getPageInfo().getPage() < o2.getPageInfo().getPage())
                    return -1;
                return 0;
            }
        });
        List<Comment> comments =  new ArrayList<Comment>();
        for(ListComments listComments_:mListComments){
            comments.addAll(listComments_.getComments());
        }
        // The concatenated list goes through CollectionUtils.removeDuplicateWithOrder, and that
        // returned list becomes mCommentData in addListComments.
        return CollectionUtils.removeDuplicateWithOrder(comments);
    }
}
