package com.uservoice.uservoicesdk.adapter;

import android.view.View;

class PortalAdapter$ForumViewHolder$1 implements View.OnClickListener {
   final PortalAdapter$ForumViewHolder holder;
   final PortalAdapter portalAdapter;

   PortalAdapter$ForumViewHolder$1(PortalAdapter$ForumViewHolder holder, PortalAdapter portalAdapter) {
      this.holder = holder;
      this.portalAdapter = portalAdapter;
   }

   @Override
   public void onClick(View view) {
      if(this.holder.adapter.mListener != null) {
         this.holder.adapter.mListener.OnForumItemClick();
      }

   }
}
