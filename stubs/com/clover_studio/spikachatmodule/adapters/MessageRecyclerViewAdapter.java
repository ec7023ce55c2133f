/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. The chat list: holds the
 * messages oldest-first and renders text rows and link cards (types 3 and 10, and text-less messages carrying
 * a link), with thumbs up/down on messages that allow like/dislike. Binding the first (oldest) row asks the
 * listener for older history (onLastItem); a tap or long tap on a row goes to onClickItem / onLongClick.
 */
package com.clover_studio.spikachatmodule.adapters;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clover_studio.spikachatmodule.R;
import com.clover_studio.spikachatmodule.models.Message;
import com.clover_studio.spikachatmodule.models.ParsedUrlData;
import com.clover_studio.spikachatmodule.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<MessageRecyclerViewAdapter.ViewHolder> {

    public interface MessageContentChangeListener {
        void onChange(Message message);
    }

    public interface MessageLikeDislikeListener {
        void onLike(Message message, boolean thumbUp);
    }

    public interface OnLastItemAndOnClickListener {
        void onLastItem();

        void onClickItem(Message message);

        void onLongClick(Message message);
    }

    private static final int VIEW_TEXT = 0;
    private static final int VIEW_CARD = 1;

    private final List<Message> data;
    private final User myUser;
    private OnLastItemAndOnClickListener lastItemListener;
    private MessageContentChangeListener contentChangeListener;
    private MessageLikeDislikeListener likeDislikeListener;

    public MessageRecyclerViewAdapter(List<Message> data, User myUser) {
        this.data = data != null ? data : new ArrayList<Message>();
        this.myUser = myUser;
    }

    public void setLastItemListener(OnLastItemAndOnClickListener listener) {
        this.lastItemListener = listener;
    }

    public void setMessageContentChangeListener(MessageContentChangeListener listener) {
        this.contentChangeListener = listener;
    }

    public void setMessageLikeDislikeListener(MessageLikeDislikeListener listener) {
        this.likeDislikeListener = listener;
    }

    /** Adds an older history page (newest-first, as read from the database) above the current messages. */
    public void insertMessagesInHead(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<Message> oldestFirst = new ArrayList<>(messages);
        Collections.reverse(oldestFirst);
        data.addAll(0, oldestFirst);
        notifyItemRangeInserted(0, oldestFirst.size());
    }

    public void addSentMessage(Message message) {
        data.add(message);
        notifyItemInserted(data.size() - 1);
    }

    public void addReceivedMessage(Message message) {
        data.add(message);
        notifyItemInserted(data.size() - 1);
    }

    /** Replaces the sent message with the same localID by the delivered one (appends it if none matches). */
    public void setDeliveredMessage(Message message) {
        for (int i = 0; i < data.size(); i++) {
            String localID = data.get(i).localID;
            if (localID != null && localID.equals(message.localID)) {
                data.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
        addReceivedMessage(message);
    }

    public void clearMessages() {
        data.clear();
        notifyDataSetChanged();
    }

    /** Takes the thumbs off every message still waiting for a like/dislike, and reports each change. */
    public void disablePendingUserLikeDislike() {
        for (int i = 0; i < data.size(); i++) {
            Message message = data.get(i);
            if (message.isLikeDislikeEnabled() && message.getLikeState() == Message.LIKE_NONE) {
                message.setLikeDislikeEnabled(false);
                notifyItemChanged(i);
                if (contentChangeListener != null) {
                    contentChangeListener.onChange(message);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = data.get(position);
        if (message.type == 3 || message.type == 10) {
            return VIEW_CARD;
        }
        if (TextUtils.isEmpty(message.message) && message.attributes != null && message.attributes.linkData != null) {
            return VIEW_CARD;
        }
        return VIEW_TEXT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_CARD ? R.layout.spika_item_card : R.layout.spika_item_message;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Message message = data.get(position);
        boolean mine = isMine(message);

        holder.row.setGravity(mine ? Gravity.END : Gravity.START);

        String avatar = message.user != null ? message.user.avatarURL : null;
        if (!mine && !TextUtils.isEmpty(avatar) && ImageLoader.getInstance().isInited()) {
            holder.avatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(avatar, holder.avatar);
        } else {
            holder.avatar.setVisibility(View.GONE);
        }

        ParsedUrlData link = message.attributes != null ? message.attributes.linkData : null;
        if (holder.text != null) {
            String text = message.message;
            if (TextUtils.isEmpty(text) && link != null) {
                text = join(link.title, link.desc);
            }
            holder.text.setText(text != null ? text : "");
        } else {
            holder.cardTitle.setText(link != null && link.title != null ? link.title : "");
            String desc = link != null ? link.desc : null;
            holder.cardDesc.setText(desc != null ? desc : "");
            holder.cardDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        }

        bindThumbs(holder, message);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastItemListener != null) {
                    lastItemListener.onClickItem(message);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (lastItemListener != null) {
                    lastItemListener.onLongClick(message);
                    return true;
                }
                return false;
            }
        });

        if (position == 0 && lastItemListener != null) {
            lastItemListener.onLastItem();
        }
    }

    private void bindThumbs(final ViewHolder holder, final Message message) {
        if (!message.isLikeDislikeEnabled() || likeDislikeListener == null) {
            holder.likeDislike.setVisibility(View.GONE);
            return;
        }
        holder.likeDislike.setVisibility(View.VISIBLE);
        int state = message.getLikeState();
        boolean open = state == Message.LIKE_NONE;
        holder.thumbUp.setEnabled(open);
        holder.thumbDown.setEnabled(open);
        holder.thumbUp.setSelected(state == Message.LIKE_UP);
        holder.thumbDown.setSelected(state == Message.LIKE_DOWN);
        holder.thumbUp.setAlpha(open || state == Message.LIKE_UP ? 1f : 0.3f);
        holder.thumbDown.setAlpha(open || state == Message.LIKE_DOWN ? 1f : 0.3f);
        holder.thumbUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThumb(holder, message, true);
            }
        });
        holder.thumbDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThumb(holder, message, false);
            }
        });
    }

    private void onThumb(ViewHolder holder, Message message, boolean up) {
        if (message.getLikeState() != Message.LIKE_NONE || likeDislikeListener == null) {
            return;
        }
        likeDislikeListener.onLike(message, up);
        message.setLikeState(up ? Message.LIKE_UP : Message.LIKE_DOWN);
        if (contentChangeListener != null) {
            contentChangeListener.onChange(message);
        }
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    private boolean isMine(Message message) {
        return myUser != null && message.user != null && myUser.userID != null
                && myUser.userID.equals(message.user.userID);
    }

    private static String join(String title, String desc) {
        if (TextUtils.isEmpty(title)) {
            return desc;
        }
        return TextUtils.isEmpty(desc) ? title : title + "\n" + desc;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final ImageView avatar;
        final TextView text;
        final TextView cardTitle;
        final TextView cardDesc;
        final View likeDislike;
        final TextView thumbUp;
        final TextView thumbDown;

        ViewHolder(View itemView) {
            super(itemView);
            row = (LinearLayout) itemView.findViewById(R.id.spika_row);
            avatar = (ImageView) itemView.findViewById(R.id.spika_iv_avatar);
            text = (TextView) itemView.findViewById(R.id.spika_tv_message);
            cardTitle = (TextView) itemView.findViewById(R.id.spika_tv_card_title);
            cardDesc = (TextView) itemView.findViewById(R.id.spika_tv_card_desc);
            likeDislike = itemView.findViewById(R.id.spika_ll_like_dislike);
            thumbUp = (TextView) itemView.findViewById(R.id.spika_tv_thumb_up);
            thumbDown = (TextView) itemView.findViewById(R.id.spika_tv_thumb_down);
        }
    }
}
