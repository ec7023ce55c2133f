/*
 * Lists push messages as cards in a RecyclerView and shows an empty-state view when there are
 * none. Constructing the adapter in onCreateView starts a background AsyncTask that loads the
 * messages. When the host package equals one specific name, messages for all packages are loaded;
 * otherwise only messages filed under the host package are loaded. onPostExecute installs the
 * list, refreshes the view and calls showEmpty if the result is empty. Each card shows the title,
 * text, date, a type label with its color and icon, and an optional big picture; tapping the card
 * starts the message's intent. canScrollVertically lets an enclosing scrollable container ask
 * whether the list can still scroll.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.push.messagemgr.bean.Message;
import com.teltario.push.messagemgr.database.MessageLoader;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.scrollable.CanScrollVerticallyDelegate;
import com.uservoice.uservoicesdk.util.AsyncTaskUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushNotificationFragment extends Fragment implements CanScrollVerticallyDelegate {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter<MyAdapter.MyViewHolder> mAdapter;

    private View mEmptyView;

    public static PushNotificationFragment getInstance() {
        PushNotificationFragment instance = new PushNotificationFragment();
        return instance;
    }

    /**
     * Set in onAttach. The adapter reads the type label strings through it.
     */
    Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.uf_sdk_fragment_message_center, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Declares that the RecyclerView's own size does not depend on the adapter's contents, so
        // item changes need no full relayout of it.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Constructing the adapter starts the background load, so the list fills in only after
        // this view has been returned.
        mAdapter = new MyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The load starts before this lookup, but onPostExecute runs later on the main thread,
        // after onCreateView returns. So showEmpty finds this field already set.
        mEmptyView = rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    /**
     * Only ever makes the view visible; nothing here hides it again.
     */
    public void showEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Before the view exists this returns false, so a container treats the list as not
        // scrollable. direction follows the platform convention: negative means up, positive means
        // down.
        if(mRecyclerView != null)
            return mRecyclerView.canScrollVertically(direction);
        return false;
    }

    public static class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * Gives the adapter access to the activity, resources, the context and showEmpty.
         */
        final PushNotificationFragment fragment;

        /**
         * Starts empty, so getItemCount is 0 until the load completes.
         */
        List<Message> myDataset = new ArrayList<Message>();

        public MyAdapter(final PushNotificationFragment fragment) {
            super();
            this.fragment = fragment;
            // The loading runs in doInBackground off the main thread. onPostExecute then runs back
            // on the main thread, where touching the adapter and views is allowed.
            AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, List<Message>>() {

                @Override
                protected List<Message> doInBackground(Void... params) {
                    List<Message> list;
                    // The host package name decides between all stored messages and only those
                    // filed under the host package. MessageLoader.init runs in both branches
                    // before reading.
                    if(fragment.getActivity().getPackageName().equals("com.teltario.userfeedback")) {
                        MessageLoader.init(fragment.getActivity());
                        list = MessageLoader.getAllMessages();
                    } else {
                        MessageLoader.init(fragment.getActivity());
                        list = MessageLoader.getMessages(fragment.getActivity().getPackageName());
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<Message> result) {
                    super.onPostExecute(result);
                    // Replaces the dataset rather than appending to it, then refreshes every row.
                    // An empty result switches on the empty view.
                    myDataset = result;
                    notifyDataSetChanged();
                    if(myDataset.size() <= 0) {
                        fragment.showEmpty();
                    }
                }
            }, new Void[0]);
        }
        /**
         * Looks up each card's child views once, when the card is inflated, so binding does no
         * lookups. Compat padding makes the CardView reserve room for its shadow.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public View mCardView;
            public TextView mTitle,mMessage, mType, mDate;
            public ImageView mBigPicture, mTypePicture;

            public MyViewHolder(View v) {
                super(v);
                mCardView = v.findViewById(R.id.cv);
                ((androidx.cardview.widget.CardView) mCardView).setUseCompatPadding(true);
                mTitle = (TextView) v.findViewById(R.id.message_title);
                mMessage = (TextView) v.findViewById(R.id.message_content);
                mType = (TextView) v.findViewById(R.id.message_type);
                mDate = (TextView) v.findViewById(R.id.message_date);
                mBigPicture = (ImageView) v.findViewById(R.id.big_picture_icon);
                mTypePicture = (ImageView) v.findViewById(R.id.type_picture_icon);
            }
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.uf_sdk_card_message_layout, parent, false);

            MyAdapter.MyViewHolder vh = new MyAdapter.MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Message message = myDataset.get(position);
            holder.mTitle.setText(message.getTitle());
            holder.mMessage.setText(message.getMessage());

            Date date = message.getTime();
            // getDateInstance() formats with the default style and default locale. The " | "
            // prefix is part of the displayed text.
            String dateStr = " | " + DateFormat.getDateInstance().format(date);
            holder.mDate.setText(dateStr);
            // tmpstr stays null for NONE and for any type not listed, so setText(null) clears a
            // label left over from a recycled card. For NONE the type icon is also removed.
            String tmpstr = null;
            Message.MessageType messageType = message.getMessageType();
            if (messageType != Message.MessageType.NONE) {
                if (messageType == Message.MessageType.ANNOUNCEMENT) {
                    tmpstr = fragment.mContext.getResources().getString(R.string.uf_sdk_notification_category1);
                    holder.mType.setTextColor(fragment.getResources().getColor(R.color.uf_sdk_announcement_color));
                    holder.mTypePicture.setImageDrawable(fragment.getResources().getDrawable(R.drawable.uf_sdk_message_announcement));

                } else if (messageType == Message.MessageType.TIP) {
                    tmpstr = fragment.mContext.getResources().getString(R.string.uf_sdk_notification_category2);
                    holder.mType.setTextColor(fragment.getResources().getColor(R.color.uf_sdk_tip_color));
                    holder.mTypePicture.setImageDrawable(fragment.getResources().getDrawable(R.drawable.uf_sdk_message_tips));

                } else if (messageType == Message.MessageType.PROMOTION) {
                    tmpstr = fragment.mContext.getResources().getString(R.string.uf_sdk_notification_category3);
                    holder.mType.setTextColor(fragment.getResources().getColor(R.color.uf_sdk_promotion_color));
                    holder.mTypePicture.setImageDrawable(fragment.getResources().getDrawable(R.drawable.uf_sdk_message_promotions));

                } else if (messageType == Message.MessageType.EVENT) {
                    tmpstr = fragment.mContext.getResources().getString(R.string.uf_sdk_notification_category4);
                    holder.mType.setTextColor(fragment.getResources().getColor(R.color.uf_sdk_event_color));
                    holder.mTypePicture.setImageDrawable(fragment.getResources().getDrawable(R.drawable.uf_sdk_message_events));
                }
            } else {
                holder.mTypePicture.setImageDrawable(null);
            }
            holder.mType.setText(tmpstr);
            // A null or empty URL hides the big picture with GONE, so it takes no space. Otherwise
            // loading the image is left to the message.
            if (TextUtils.isEmpty(message.getBigImageUrl())){
                holder.mBigPicture.setVisibility(View.GONE);
            } else {
                holder.mBigPicture.setVisibility(View.VISIBLE);
                message.loadBigPicture(holder.mBigPicture);
            }
            // A new listener is set on each bind and captures this position's message, so a
            // recycled card opens the message it now shows.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.startIntent(v.getContext());
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            // Reflects the current dataset: 0 until the background load finishes, then the number
            // of loaded messages.
            return myDataset.size();
        }
    }
}
