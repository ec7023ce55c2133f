package com.uservoice.uservoicesdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R$id;

public class PortalAdapter$ForumViewHolder extends RecyclerView.ViewHolder {

   public TextView suggestionCounter;
   public TextView suggestionCounterUnit;
   public ViewGroup suggestionCounterArea;
   public ProgressBar suggestionCounterLoadingbar;
   final PortalAdapter adapter;

   public PortalAdapter$ForumViewHolder(PortalAdapter portalAdapter, View itemView) {
      super(itemView);
      this.adapter = portalAdapter;
      this.suggestionCounter = (TextView) itemView.findViewById(R$id.uv_suggestionCounter);
      this.suggestionCounterUnit = (TextView) itemView.findViewById(R$id.uv_suggestionCounter_unit);
      this.suggestionCounterArea = (ViewGroup) itemView.findViewById(R$id.uv_suggestionCounter_area);
      itemView.setOnClickListener(new PortalAdapter$ForumViewHolder$1(this, portalAdapter));
      this.suggestionCounterLoadingbar = (ProgressBar) itemView.findViewById(R$id.uv_suggestion_counter_loadingbar);
   }
}
