package com.uservoice.uservoicesdk.adapter;

import android.view.View;
import android.widget.Adapter;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ui.LinearListView;
import com.uservoice.uservoicesdk.ui.LinearListView$OnItemClickListener;

class PortalAdapter$ArticleViewHolder$1 implements LinearListView$OnItemClickListener {
   final PortalAdapter$ArticleViewHolder holder;
   final PortalAdapter portalAdapter;

   PortalAdapter$ArticleViewHolder$1(PortalAdapter$ArticleViewHolder holder, PortalAdapter portalAdapter) {
      this.holder = holder;
      this.portalAdapter = portalAdapter;
   }

   @Override
   public void onItemClick(LinearListView listView, View itemView, int position, long id) {
      Adapter articleAdapter = this.holder.articleListView.getAdapter();
      if(this.holder.adapter.mListener != null && articleAdapter != null) {
         this.holder.adapter.mListener.OnArticleItemClick((Article)articleAdapter.getItem(position), position);
      }

   }
}
