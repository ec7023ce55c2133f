/*
 * Feeds a RecyclerView with FAQ article cards: each card shows the title, a read-count line that
 * is bound but hidden, and a one-paragraph plain-text preview of the article's HTML answer.
 * setArticleList swaps in the backing list and redraws. onCreateViewHolder always inflates the
 * same article layout, so onBindViewHolder can cast every holder to ArticleViewHolder. The preview
 * is shortened by checkMaxLength, which estimates how many characters fit in the view's line limit
 * and caches that length for later cards. Clicks on a card go to the listener from setListener,
 * with the article and its position.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    OnPortalItemClick mListener;
    /**
     * Cached character limit for previews; -1 means not yet estimated.
     */
    private int mTextMaxLength = -1;


    List<Article> mListArticle = new ArrayList<Article>();

    public FAQAdapter(Context context){
        mContext = context;
    }

    public void setArticleList(List<Article> listArticle){
        // Stores the caller's list directly, not a copy.
        mListArticle = listArticle;
        notifyDataSetChanged();
    }

    public Context getContext(){
        return mContext;
    }

    @Override
    public int getItemCount() {
        return mListArticle.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindArticle((ArticleViewHolder)holder, position);
    }

    private void onBindArticle(ArticleViewHolder h, final int position) {
        h.title.setText(mListArticle.get(position).getTitle());
        String readCount = mContext.getString(R.string.uf_sdk_article_read_count, mListArticle.get(position).getUses());
        h.read.setText(readCount);
        h.read.setVisibility(View.GONE);
        //content
        String articleContent = "";
        if(mListArticle.get(position).getAnswerHTML() != null) {
            // Only the plain characters of the parsed HTML are kept, with newlines turned into
            // spaces and every whitespace run collapsed to one space, e.g. "Hi\n\n  there" becomes
            // "Hi there".
            Spanned spanned = Html.fromHtml(mListArticle.get(position).getAnswerHTML());
            String nomarlString = spanned.toString();
            nomarlString = nomarlString.replace("\n", " ");
            nomarlString = nomarlString.replaceAll("\\s+", " ");
            articleContent += nomarlString;
        }
        // After collapsing, at most one leading space can remain, so dropping one character is
        // enough.
        if(articleContent.startsWith(" ")){
            articleContent = articleContent.substring(1,articleContent.length());
        }
        // Truncation uses the content view's own text size and max line count as the fitting
        // budget.
        articleContent = checkMaxLength(articleContent, h.content.getTextSize(), h.content.getMaxLines());
        h.content.setText(articleContent);
        // The listener captures the position bound here; a card rebound to another position gets a
        // new listener.
        h.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.OnArticleItemClick(mListArticle.get(position),position);
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.uf_sdk_adapter_article, viewGroup, false);
        return new ArticleViewHolder(view);
    }

    public void setListener(OnPortalItemClick listener){
        mListener = listener;
    }

    /**
     * Cuts the text to the length estimated to fit in maxLine lines of the screen width.
     * The estimated length is computed once and reused for later texts.
     *
     * @param text : chuoi can kiem tra
     */
    private String checkMaxLength(String text, float textSize, int maxLine){
        String result = text;
        // Estimation runs only while no limit is cached; a text that fits within maxLine lines
        // leaves it at -1, so the next text is measured again.
        if(mTextMaxLength == -1) {
            int maxWidth = 0;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            Rect rect = new Rect();
            Paint textPaint = new Paint();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), rect);
            maxWidth = (int) Math.ceil(rect.width());
            // Lines needed is the text's pixel width divided by the screen width, rounded down;
            // e.g. 3300 px on a 1080 px screen gives 3 lines.
            int lineCount = maxWidth / metrics.widthPixels;
            if (lineCount >= maxLine) {
                // Scales the length down proportionally: a 600-character text needing 3 lines with
                // maxLine 2 gives a limit of 600*2/3 = 400 characters, cached for all later texts.
                mTextMaxLength = text.length() * maxLine / lineCount;
            }
        }
        // Texts no longer than the cached limit are returned unchanged.
        if((mTextMaxLength != -1) && (mTextMaxLength < text.length())) {
            result = text.substring(0,mTextMaxLength);
        }
        return result;
    }

    /**
     * Holds the card's views, looked up once at creation; layout is the clickable container.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView title, read,content;

        public View layout;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.articleTitle);
            read = (TextView) itemView.findViewById(R.id.read_count);
            content = (TextView) itemView.findViewById(R.id.content);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    /**
     * Callback for a tapped article card, given the article and its adapter position.
     */
    public interface OnPortalItemClick {
        public void OnArticleItemClick(Article article, int position);
    }
}
