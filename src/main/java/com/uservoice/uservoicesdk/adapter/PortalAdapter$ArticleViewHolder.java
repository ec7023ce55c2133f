package com.uservoice.uservoicesdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uservoice.uservoicesdk.R$id;
import com.uservoice.uservoicesdk.ui.LinearListView;

public class PortalAdapter$ArticleViewHolder extends RecyclerView.ViewHolder {

   public LinearListView articleListView;
   final PortalAdapter adapter;

   public PortalAdapter$ArticleViewHolder(PortalAdapter portalAdapter, View itemView) {
      super(itemView);
      this.adapter = portalAdapter;
      this.articleListView = (LinearListView)itemView.findViewById(R$id.uv_article_listView);
      this.articleListView.setOnItemClickListener(new PortalAdapter$ArticleViewHolder$1(this, portalAdapter));
   }
}
