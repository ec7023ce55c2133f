package com.uservoice.uservoicesdk.adapter;

import com.uservoice.uservoicesdk.bean.Article;

public interface PortalAdapter$OnPortalItemClick {

   void OnForumItemClick();

   void OnArticleItemClick(Article article, int position);
}
