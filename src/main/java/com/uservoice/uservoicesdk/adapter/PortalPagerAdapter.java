/*
 * Supplies ViewPager pages from two lists of page type codes: static pages come first, then
 * dynamic pages. The static list holds the FAQ when the knowledge base is enabled. The dynamic
 * list holds the message page only when read permission for external storage is granted and the
 * message center is enabled. getTypeByPosition maps a position to a type, and getFragment and
 * getPageTitlebyType map that type to a fragment and a title. computeDynamicPage can be rerun, and
 * getItemPosition returning POSITION_NONE makes a later notifyDataSetChanged rebuild every page.
 */
package com.uservoice.uservoicesdk.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import android.view.ViewGroup;

import com.uservoice.uservoicesdk.R;
import com.teltario.userfeedback.fragment.PushNotificationFragment;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.fragment.FAQFragment;

import java.util.ArrayList;

public class PortalPagerAdapter extends FragmentStatePagerAdapter {

   public static final int TYPE_NONE = -1;
   public static final int TYPE_FAQ = 1;
   public static final int TYPE_MESSAGE = 2;
   private ArrayList<Integer> mStaticPage;
   private ArrayList<Integer> mDynamicPage;
   private Context mContext;
   private Fragment mCurrentFragment = null;

   public PortalPagerAdapter(FragmentManager fm, Context context) {
      super(fm);
      this.mContext = context;
      // Both lists must exist before the pager asks for getCount, which reads their sizes.
      this.computeStaticPage();
      this.computeDynamicPage();
   }

   @Override
   public Fragment getItem(int position) {
      int type = this.getTypeByPosition(position);
      return this.getFragment(type);
   }

   private int getTypeByPosition(int position) {
      int type = TYPE_NONE;
      // Example: with static [FAQ] and dynamic [MESSAGE], position 1 gives singlePosition 0, so
      // MESSAGE. Position 2 or any negative position gives TYPE_NONE.
      if(position >= this.mStaticPage.size()) {
         int singlePosition = position - this.mStaticPage.size();
         if(singlePosition < this.mDynamicPage.size()) {
            type = this.mDynamicPage.get(singlePosition);
         }
      } else if(position >= 0) {
         type = this.mStaticPage.get(position);
      }

      return type;
   }

   public CharSequence getPageTitle(int position) {
      int type = this.getTypeByPosition(position);
      return this.getPageTitlebyType(type);
   }

   public int getCount() {
      return this.mStaticPage.size() + this.mDynamicPage.size();
   }

   public int getItemPosition(Object object) {
      // Reporting every page as gone makes the pager recreate all fragments on
      // notifyDataSetChanged, so a changed dynamic list shows up.
      return PagerAdapter.POSITION_NONE;
   }

   private Fragment getFragment(int type) {
      Fragment fragment = null;
      switch(type) {
      case TYPE_FAQ:
         fragment = FAQFragment.getInstance(FAQFragment.class, 0);
         break;
      case TYPE_MESSAGE:
         fragment = PushNotificationFragment.create();
         break;
      // TYPE_NONE and any unknown type give no fragment.
      default:
         fragment = null;
      }

      return fragment;
   }

   private CharSequence getPageTitlebyType(int type) {
      // This title is used for positions that fall outside both lists.
      CharSequence title = "Unknown";
      switch(type) {
      case TYPE_FAQ:
         title = this.mContext.getResources().getString(R.string.uf_sdk_faq);
         break;
      case TYPE_MESSAGE:
         title = this.mContext.getResources().getString(R.string.uf_sdk_message);
      }

      return title;
   }

   private void computeStaticPage() {
      this.mStaticPage = new ArrayList<Integer>();
      // getConfig is called here without a null check, so the config must be set before this
      // adapter is constructed.
      if(UserVoice.getConfig().shouldShowKnowledgeBase()) {
         this.mStaticPage.add(TYPE_FAQ);
      }

   }

   public void computeDynamicPage() {
      this.mDynamicPage = new ArrayList<Integer>();
      // The config null check sits before shouldShowMessageCenter so that call is reached only
      // with a config present.
      if(ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && UserVoice.getConfig() != null && UserVoice.getConfig().shouldShowMessageCenter()) {
         this.mDynamicPage.add(TYPE_MESSAGE);
      }

   }

   public void setPrimaryItem(ViewGroup container, int position, Object object) {
      // Records the fragment the pager reports as primary. It stays null until the pager first
      // calls this, and getPrimaryItem returns it.
      if(this.mCurrentFragment != object) {
         this.mCurrentFragment = (Fragment)object;
      }

      super.setPrimaryItem(container, position, object);
   }

   public Fragment getPrimaryItem() {
      return this.mCurrentFragment;
   }
}
