package com.uservoice.uservoicesdk.adapter;

import com.uservoice.uservoicesdk.bean.ListSuggestions;

import java.util.Comparator;

class SuggestionAdapter$1 implements Comparator<ListSuggestions> {
   final SuggestionAdapter adapter;

   SuggestionAdapter$1(SuggestionAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public int compare(ListSuggestions o1, ListSuggestions o2) {
      return o1.getPageInfo().getPage() > o2.getPageInfo().getPage()?1:(o1.getPageInfo().getPage() < o2.getPageInfo().getPage()?-1:0);
   }
}
