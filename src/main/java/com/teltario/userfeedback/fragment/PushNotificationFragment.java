/*
 * Shows stored push messages as a scrolling list of cards, one card per message. The fragment
 * inflates the list layout and creates its adapter in onCreateView. The adapter's constructor
 * starts a background load of all messages. When the load finishes, the adapter swaps in the
 * result and refreshes the list, or reveals the empty view if nothing came back. Each bound card
 * shows the sending app's label and icon, a type badge, the date, an optional large picture, and a
 * tap action that starts the message's intent.
 */
package com.teltario.userfeedback.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.push.messagemgr.bean.Message;
import com.teltario.push.messagemgr.bean.Message.MessageType;
import com.teltario.push.messagemgr.database.MessageLoader;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.AsyncTaskUtil;
import com.teltario.userfeedback.util.UserFeedbackUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushNotificationFragment extends Fragment {

    /**
     * Static factory with no arguments, so each call returns a fresh instance with no bundle
     * state.
     */
    public static PushNotificationFragment create() {
        return new PushNotificationFragment();
    }

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter<MyAdapter.MyViewHolder> mAdapter;
    private View mEmptyView;
    /**
     * Assigned in onAttach and read during binding, so binding assumes the fragment is attached.
     */
    Context mContext;

    /**
     * Public no-argument constructor, so the framework can recreate the fragment.
     */
    public PushNotificationFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pushnotificafions, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.push_notification_list);
        // Fixed size lets the list skip re-measuring itself when only item contents change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The background load cannot report back while onCreateView is still running on the main
        // thread, so this view is set before showEmpty can use it.
        mEmptyView = rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    /**
     * Only shows the empty view; nothing here hides it again.
     */
    public void showEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /**
         * Starts empty so getItemCount returns zero until the load replaces this list.
         */
        List<Message> myDataset = new ArrayList<>();

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View mCardView;
            public TextView mPushTitle;
            public ImageView mNotificationIcon;
            public TextView mTitle;
            public ImageView mTypePicture;
            public TextView mType;
            public TextView mDate;
            public TextView mMessage;
            public ImageView mBigPicture;

            public MyViewHolder(View itemView) {
                super(itemView);
                mCardView = itemView.findViewById(R.id.card_view);
                ((CardView) mCardView).setUseCompatPadding(true);
                mPushTitle = (TextView) itemView.findViewById(R.id.pushtitle);
                mTitle = (TextView) itemView.findViewById(R.id.title);
                mMessage = (TextView) itemView.findViewById(R.id.message);
                mType = (TextView) itemView.findViewById(R.id.type);
                mDate = (TextView) itemView.findViewById(R.id.date);
                mNotificationIcon = (ImageView) itemView.findViewById(R.id.notification_icon);
                mBigPicture = (ImageView) itemView.findViewById(R.id.bigpicture);
                mTypePicture = (ImageView) itemView.findViewById(R.id.typepicture);
            }
        }

        /**
         * Loading starts as soon as the adapter is built, off the main thread. The message store
         * is initialized with the fragment's context before it is read.
         */
        public MyAdapter() {
            AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, List<Message>>() {
                @Override
                protected List<Message> doInBackground(Void... voids) {
                    MessageLoader.initialize(getContext());
                    return MessageLoader.loadMessages();
                }

                @Override
                protected void onPostExecute(List<Message> messages) {
                    super.onPostExecute(messages);
                    // The whole list is replaced rather than merged, and notifyDataSetChanged then
                    // rebinds every visible row.
                    MyAdapter.this.myDataset = messages;
                    MyAdapter.this.notifyDataSetChanged();
                    // An empty result, for example zero stored messages, leaves the list blank and
                    // shows the empty view instead.
                    if (myDataset.size() <= 0) {
                        showEmpty();
                    }
                }
            });
        }

        /**
         * Every card uses the same layout, so viewType is ignored.
         */
        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_pushnotification_cardview,
                    parent, false);

            MyAdapter.MyViewHolder vh = new MyAdapter.MyViewHolder(v);
            return vh;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The final local lets the click listener below capture this row's message.
            final Message message = myDataset.get(position);

            holder.mTitle.setText(message.getTitle());
            holder.mMessage.setText(message.getMessage());

            PackageManager packageManager = mContext.getPackageManager();
            String packageName = message.getPackageName();
            try {
                // Looks up the package that sent the message to get its label and icon. If that
                // package is not installed, the catch block falls back to this app's own name and
                // the message's own small icon.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
                String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                // For any package other than the one literal name checked here, two fixed
                // substrings are stripped from the label, trimming after each. For example, "X
                // Foo" becomes "Foo".
                if (!"com.teltario.userfeedback".equals(packageName)) {
                    appName = appName.replace("ASUS", "").trim()
                            .replace("Asus", "").trim();
                }
                Drawable appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                holder.mNotificationIcon.setImageDrawable(appIcon);
                holder.mPushTitle.setText(appName);
            } catch (PackageManager.NameNotFoundException e) {
                holder.mPushTitle.setText(UserFeedbackUtil.getAppName(mContext));
                holder.mNotificationIcon.setImageBitmap(message.getSmallIconBitmap(holder.mNotificationIcon.getContext()));
            }

            Date date = message.getTime();
            // Formats the date in the default style of the device locale and puts " | " in front
            // of it.
            String dateString = " | " + DateFormat.getDateInstance().format(date);
            holder.mDate.setText(dateString);

            MessageType type = message.getMessageType();
            // Stays null for NONE and for any type not listed below, so the type text is cleared
            // for those rows.
            String typeString = null;
            // Each known type sets its own label, text colour and badge image. NONE clears only
            // the badge image.
            if (type == MessageType.NONE) {
                holder.mTypePicture.setImageDrawable(null);

            } else if (type == MessageType.ANNOUNCEMENT) {
                typeString = mContext.getResources().getString(R.string.announcement);
                holder.mType.setTextColor(getResources().getColor(R.color.announce));
                holder.mTypePicture.setImageDrawable(getResources().getDrawable(R.drawable.announce_orange));
            } else if (type == MessageType.TIP) {
                typeString = mContext.getResources().getString(R.string.tip);
                holder.mType.setTextColor(getResources().getColor(R.color.tips));
                holder.mTypePicture.setImageDrawable(getResources().getDrawable(R.drawable.tip_green));
            } else if (type == MessageType.PROMOTION) {
                typeString = mContext.getResources().getString(R.string.promotion);
                holder.mType.setTextColor(getResources().getColor(R.color.promotion));
                holder.mTypePicture.setImageDrawable(getResources().getDrawable(R.drawable.promotion_purple));
            } else if (type == MessageType.EVENT) {
                typeString = mContext.getResources().getString(R.string.event);
                holder.mType.setTextColor(getResources().getColor(R.color.event));
                holder.mTypePicture.setImageDrawable(getResources().getDrawable(R.drawable.event_yellow));
            }
            holder.mType.setText(typeString);

            // The picture view is hidden when there is no URL, whether null or empty. Setting
            // visibility in both branches keeps a recycled row from showing the previous message's
            // picture.
            if (TextUtils.isEmpty(message.getBigImageUrl()))
                holder.mBigPicture.setVisibility(View.GONE);
            else {
                holder.mBigPicture.setVisibility(View.VISIBLE);
                message.loadBigPicture(holder.mBigPicture);
            }

            // A new listener is set on every bind, so a recycled card always opens the message it
            // now shows.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no activity can handle the intent, the exception is caught and the tap
                    // does nothing.
                    try {
                        message.startIntent(v.getContext());
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });

        }

        /**
         * Reports the size of the current list, which is zero before the background load
         * completes.
         */
        @Override
        public int getItemCount() {
            return myDataset.size();
        }
    }
}
