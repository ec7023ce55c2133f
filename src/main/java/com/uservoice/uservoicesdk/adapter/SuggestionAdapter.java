/*
 * Shows suggestions, which arrive page by page, in a ListView. Position 0 is a header row that
 * shows the total record count. Each received page (ListSuggestions) is kept in suggestions and is
 * replaced when a page with the same number arrives again. The flat data list is then rebuilt from
 * all pages in ascending page order. currentPageInfo holds the page info of the last page added
 * and drives the header count. Every item position is offset by one because of the header.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.PageInfo;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.util.CollectionUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SuggestionAdapter extends BaseAdapter {
	private Context mContext;
	private List<ListSuggestions> suggestions;
	private List<Suggestion> data;

	private static final int TYPE_HEAD = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Set to the highest page in the constructor or to the page most recently added, and set to
	 * null by clearCurrentPageInfo. While it is null, the header hides its count.
	 */
	private PageInfo currentPageInfo;
	private int totalPage;

	public SuggestionAdapter(Context context) {
		mContext = context;
		suggestions = new ArrayList<ListSuggestions>();
		data = new ArrayList<Suggestion>();
	}

	public SuggestionAdapter(Context context, List<ListSuggestions> pSuggestions) {
		mContext = context;
		suggestions = pSuggestions;
		// getSuggestions sorts the caller's list in place before flattening it, so the last
		// element read next is the highest page.
		data = getSuggestions();
		if(suggestions.size() > 0 ) {
			ListSuggestions listSuggestions = suggestions.get(suggestions.size() - 1);
			currentPageInfo = listSuggestions.getPageInfo();
		}
	}

	public List<ListSuggestions> getListSuggestions() {
		return suggestions;
	}

	/**
	 * Example: holding pages 1 and 2, adding a new page 2 replaces the old one, while a page 3 is
	 * appended. Either way data is rebuilt and currentPageInfo points to the added page, even when
	 * that page is lower than others held.
	 */
	public synchronized void add(ListSuggestions pSuggestion) {
		boolean isContained = false;
        for (int i = 0; i < suggestions.size(); i++) {
        	if(suggestions.get(i).getPageInfo().getPage() == pSuggestion.getPageInfo().getPage()) {
				suggestions.set(i,pSuggestion);
				isContained = true;
				break;
			}
		}
		if(!isContained) {
			suggestions.add(pSuggestion);
		}
		data = getSuggestions();
		currentPageInfo = pSuggestion.getPageInfo();
        notifyDataSetChanged();
	}

	public PageInfo getCurrentPageInfo() {
		return this.currentPageInfo;
	}

	public void clearCurrentPageInfo() {
		this.currentPageInfo = null;
	}


	public void clear() {
		// currentPageInfo is left as it is, so the header keeps its last count until
		// clearCurrentPageInfo is called.
		suggestions.clear();
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra 1 is the header row, so an empty adapter still reports a count of 1.
		return data.size() + 1;
	}

	@Override
	public Suggestion getItem(int position) {
		// Position 0 is the header and has no suggestion; item i sits at data index i - 1.
		if (position == 0)
			return null;
		return data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Any failure, such as position 0 giving index -1, returns -1 as the id.
		try {
			return data.get(position - 1).getId();
		} catch (Exception e) {
			return -1;
		}
	}

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			  // The layout depends on the row type. With getViewTypeCount returning 2, a recycled
			  // convertView always matches its position's type.
			  if (getItemViewType(position) == TYPE_HEAD) {
                  convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uf_sdk_forum_head_layout, parent, false);
              } else if (getItemViewType(position) == TYPE_ITEM) {
                  convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_suggestion, parent, false);
              }
		}

		if (getItemViewType(position) == TYPE_HEAD) {
			TextView countTextView = (TextView) ViewHolder.get(convertView, R.id.count);
			TextView unitTextView = (TextView) ViewHolder.get(convertView, R.id.unit);
			ViewHolder.get(convertView, R.id.tip);
            // The count takes the action bar color unless that color is close to white.
            if (!Utils.isSimilarToWhite(UserVoice.getConfig().getActionBarColor())) {
                countTextView.setTextColor(UserVoice.getConfig().getActionBarColor());
            }
			if(currentPageInfo != null) {
				String suggestionCount = String.valueOf(currentPageInfo.getTotal_records());
				// Example: 1200 total records shows "999+", but the plural unit is still chosen
				// from 1200.
				if(currentPageInfo.getTotal_records() > 999){
					suggestionCount = "999+";
				}
				countTextView.setText(suggestionCount);
				unitTextView.setText(mContext.getResources().getQuantityString(R.plurals.uf_sdk_topics, currentPageInfo.getTotal_records()));
				countTextView.setVisibility(View.VISIBLE);
				unitTextView.setVisibility(View.VISIBLE);
			} else {
				countTextView.setVisibility(View.INVISIBLE);
				unitTextView.setVisibility(View.INVISIBLE);
			}
		} else {
			Suggestion suggestion = getItem(position);
			TextView textTextView = (TextView) ViewHolder.get(convertView, R.id.uv_suggestion_text);
			textTextView.setText(suggestion.getText());
			TextView creatorTextView = (TextView) ViewHolder.get(convertView, R.id.uv_suggestion_name);
			// A suggestion without a creator gets a null name text.
			creatorTextView.setText(suggestion.getCreater() != null ? suggestion.getCreater().getName() : null);
			TextView dateTextView = (TextView) ViewHolder.get(convertView, R.id.uv_suggestion_time);
			dateTextView.setText(DateFormat.getDateInstance().format(suggestion.getCreatedAt()));
			TextView commentCountTextView = (TextView) ViewHolder.get(convertView, R.id.uv_comment_count);
			commentCountTextView.setText(Utils.getQuantityString(commentCountTextView, R.plurals.uv_comments, suggestion.getCommentsCount()));
			TextView titleTextView = (TextView) ViewHolder.get(convertView, R.id.uv_suggestion_title);
			titleTextView.setText(suggestion.getTitle());
			TextView subscriberCountTextView = (TextView) ViewHolder.get(convertView, R.id.uv_subscriber_count);
			subscriberCountTextView.setText(String.format(subscriberCountTextView.getContext().getResources()
					.getQuantityString(R.plurals.uf_sdk_number_of_subscribers_format, suggestion.getSubscriberCount()),
                    suggestion.getSubscriberCount()));
			TextView statusTextView = (TextView) ViewHolder.get(convertView, R.id.uv_suggestion_status);
			View statusArea = ViewHolder.get(convertView, R.id.uv_suggestion_status_area);
			View statusColor = ViewHolder.get(convertView, R.id.uv_suggestion_status_color);
			if (suggestion.getStatus() == null) {
				statusTextView.setVisibility(View.GONE);
				statusColor.setVisibility(View.GONE);
				statusArea.setVisibility(View.GONE);
			} else {
                statusArea.setVisibility(View.VISIBLE);
				// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
				// The parsed color tints both the status text and the swatch.
				int color = Color.parseColor(suggestion.getStatus().getHexColor());
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setTextColor(color);
				// The status name is translated first, then upper-cased in the default locale.
				statusTextView.setText(Suggestion.getTranslationStatus(mContext, suggestion.getStatus().getName()).toUpperCase(Locale.getDefault()));
				statusColor.setVisibility(View.VISIBLE);
				statusColor.setBackgroundColor(color);
			}
		}
		return convertView;
	}

	private List<Suggestion> getSuggestions() {
		// keep pages in ascending page order
		Collections.sort(this.suggestions, new Comparator<ListSuggestions>() {
			@Override
			public int compare(ListSuggestions o1, ListSuggestions o2) {
				// Sorts in ascending page number, and pages with equal numbers compare as 0.
				return o1.getPageInfo().getPage() > o2.getPageInfo().getPage()?1:(o1.getPageInfo().getPage() < o2.getPageInfo().getPage()?-1:0);
			}
		});

		List<Suggestion> suggestionKTConverted = new ArrayList<Suggestion>();

		for (ListSuggestions listSuggestions: suggestions) {
        	// removeDuplicateWithOrder runs on each page's list separately, so it never sees items
        	// repeated across pages. The page order from the sort is kept.
        	suggestionKTConverted.addAll(CollectionUtils.removeDuplicateWithOrder(listSuggestions.getSuggestions()));
        }

		return suggestionKTConverted;
	}

}
