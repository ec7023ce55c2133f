/*
 * Defines the fixed set of main-page entries as shared static instances of anonymous subclasses.
 * Each supplies label and icon resources and a click action that opens a screen or another app,
 * then logs a Home/Click event with MyApplication.sendEvent. Every item also carries mutable badge
 * count, supported and GTM-enabled values, and because the items are singletons this state is
 * shared by all users. checkIfSupported computes support from the device, using the GTM flag, an
 * installed app's version, the current locale or the SKU, while isSupported only returns what a
 * caller stored with setIsSupported.
 */
package com.teltario.userfeedback.mainpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.teltario.updatesdk.ZenUiFamily;
import com.teltario.updatesdk.utility.DeviceUtils;
import com.teltario.userfeedback.AppListActivity;
import com.teltario.userfeedback.AssistanceActivity;
import com.teltario.userfeedback.ContactActivity;
import com.teltario.userfeedback.DeviceExamineActivity;
import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.NoAnimNewsActivity;
import com.teltario.userfeedback.R;
import com.uservoice.uservoicesdk.util.CommonUtils;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Locale;

public abstract class MainPageItem implements GridViewPagerAdapter.IData {

	public static final MainPageItem Assistance = new MainPageItem() {

		@Override
		public int getStringId() {
			return R.string.assistance;
		}

		@Override
		public int getDrawableId() {
			return R.drawable.main_page_assistance;
		}

		@Override
		public void onClick(Context context) {
			Intent intent_contact_us = new Intent();
			intent_contact_us.setClass(context, AssistanceActivity.class);
			context.startActivity(intent_contact_us);
			MyApplication.sendEvent("Home", "Click", "Assistance", null);
		}
	};

	public static final MainPageItem ZenUiFAQ = new MainPageItem() {

		@Override
		public int getStringId() {
			return R.string.zenui_tips;
		}

		@Override
		public int getDrawableId() {
			return R.drawable.main_page_zenui_faq;
		}

		@Override
		public void onClick(Context context) {
			Intent intent_applist = new Intent();
			intent_applist.setClass(context, AppListActivity.class);
			context.startActivity(intent_applist);
			MyApplication.sendEvent("Home", "Click", "Apps", null);
		}
	};

	public static final MainPageItem News = new MainPageItem() {

		@Override
		public int getStringId() {
			return R.string.zenui_notices;
		}

		@Override
		public int getDrawableId() {
			return R.drawable.main_page_news;
		}

		@Override
		public void onClick(Context context) {
			Intent intent_news = new Intent();
			intent_news.setClass(context, NoAnimNewsActivity.class);
			context.startActivity(intent_news);
			MyApplication.sendEvent("Home", "Click", "News", null);
		}
	};

	// PACKAGE NAME for MobileMgr
	public static final String PACKAGE_NAME_MOBILE_MGR = "com.teltario.mobilemanager";

	// PACKAGE NAME for LiveChat
	public static final String PACKAGE_NAME_LIVE_CHAT = "com.teltario.ia.asusapp";

	// PACKAGE NAME for Device Examine
	public static final String PACKAGE_NAME_DEVICE_EXAMINE = "com.teltario.atd.smmitest";

	/**
	 * Each locale is wrapped in brackets, so the containment test in checkSupportLocale only
	 * matches a whole language_country pair. For example "[en_gb]" matches, but the partial key
	 * "[en_" built for a locale without a country cannot.
	 */
	private static final String SUPPORT_LOCALE_OF_LIVE_CHAT =
		    "[in_id]" + "[en_in]" + "[ms_my]" + "[ru_ru]" + "[en_sg]"
		  + "[en_gb]" + "[pl_pl]" + "[fr_fr]" + "[th_th]" + "[cs_cz]"
		  + "[sk_sk]" + "[de_de]" + "[tr_tr]" + "[vi_vn]" + "[nl_nl]"
		  + "[ja_jp]" + "[pt_pt]" + "[es_es]" + "[hu_hu]" + "[zh_cn]"
		  + "[zh_hk]" + "[zh_tw]" + "[iw_il]";

	public static final MainPageItem MobileMgr = new MainPageItem() {

		@Override
		public int getStringId() {
			return R.string.mobile_manager;
		}

		@Override
		public int getDrawableId() {
			return R.drawable.main_page_mobile_mgr;
		}

		@Override
		public void onClick(Context context) {
			// The view URI is tried first, and the explicit component is tried only when no
			// activity handles the URI. If both fail, the failure is only logged, and the event is
			// sent either way.
			boolean activity_found = true;
			try {
				context.startActivity(genLaunchIntentByUri());
			} catch (android.content.ActivityNotFoundException anfe) {
				LogUtils.w(TAG, "MobileMgr - activity not found via uri");
				activity_found = false;
			}

			if (activity_found == false) {
				try {
					context.startActivity(genLaunchIntentByComponent());
				} catch (android.content.ActivityNotFoundException anfe) {
					LogUtils.w(TAG, "MobileMgr - activity not found");
				}
			}
			MyApplication.sendEvent("Home", "Click", "MobileCare", null);
		}
		
		@Override
		public boolean checkIfSupported(Context context) {
			// supported when either the uri or the component entry resolves
			if (CommonUtils.isActivityFound(context, genLaunchIntentByUri()) ||
				  CommonUtils.isActivityFound(context, genLaunchIntentByComponent())) {
				return true;
			}
			
			LogUtils.d(TAG, "MobileMgr - no entry");
			return false;
		}

		private Intent genLaunchIntentByUri() {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mobilemanager://function/entry/main"));
			return intent;
		}

		private Intent genLaunchIntentByComponent() {
			Intent intent = new Intent();
			intent.setClassName(PACKAGE_NAME_MOBILE_MGR, "com.teltario.mobilemanager.entry.FunctionActivity");
			return intent;
		}
	};

	public static final MainPageItem LiveChat = new MainPageItem() {

		@Override
		public int getStringId() {
			return R.string.live_chat;
		}

		@Override
		public int getDrawableId() {
			return R.drawable.main_page_live_chat;
		}

		@Override
		public void onClick(Context context) {
			try {
				Intent intent = genLaunchIntentByUri();
				// NEW_TASK together with CLEAR_TASK starts the chat app in a fresh task, clearing
				// whatever task it already had.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			} catch (android.content.ActivityNotFoundException anfe) {
				LogUtils.w(TAG, "LiveChat - activity not found");
			}

			// The event is sent even when the launch failed.
			MyApplication.sendEvent("Home", "Click", "LiveChat", null);
		}
		
		@Override
		public boolean checkIfSupported(Context context) {
			// All four checks must pass, and evaluation stops at the first false, so the package
			// lookups run only when GTM and locale allow.
			if (isEnabledByGTM() == true && 
				  checkSupportLocale(context) == true && // region filter
				  checkVersion(context) == true &&
				  CommonUtils.isActivityFound(context, genLaunchIntentByUri()) == true) {
				return true;
			}
			
			return false;
		}
		
		private boolean checkVersion(Context context) {
			try {
				PackageInfo pkg_info = context.getPackageManager().getPackageInfo(PACKAGE_NAME_LIVE_CHAT, 0);
				// A versionCode of at least 3100 is required, and a package that is not installed
				// also counts as unsupported.
				if (pkg_info.versionCode >= 3100) {
					return true;
				}
				
				LogUtils.d(TAG, "LiveChat - version too old: ", pkg_info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.d(TAG, "LiveChat - package not found");
			}
			return false;
		}
		
		private boolean checkSupportLocale(Context context) {
			Locale locale = context.getResources().getConfiguration().locale;
			StringBuilder locale_sb = new StringBuilder();
			
			// Example: an English (United Kingdom) locale builds "[en_GB]", and lowercasing with
			// Locale.US, which is independent of the device language, gives "[en_gb]", which is in
			// the list.
			locale_sb.append("[").append(locale.getLanguage()).append("_").append(locale.getCountry()).append("]");
			String locale_str = locale_sb.toString().toLowerCase(Locale.US);
			
			LogUtils.d(TAG, "LiveChat - checkSupportLocale: ", locale_str);
			
			return SUPPORT_LOCALE_OF_LIVE_CHAT.contains(locale_str);
		}
		
		private Intent genLaunchIntentByUri() {
			StringBuilder uri_sb = new StringBuilder();
			uri_sb.append("myasus://");
			uri_sb.append("asus.livechat");
			uri_sb.append("/none?");
			uri_sb.append("utm_source=").append("asus-helper");
			uri_sb.append("&utm_medium=").append("cross-app");
			uri_sb.append("&utm_campaign=").append("online-chat");
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri_sb.toString()));
			// Restricting the intent to the chat package means both isActivityFound and
			// startActivity only match that app.
			intent.setPackage(PACKAGE_NAME_LIVE_CHAT);
			
			return intent;
		}
	};

	public static final MainPageItem DeviceExamine = new MainPageItem() {

		@Override
		public int getStringId() {
			return R.string.device_examine;
		}

		@Override
		public int getDrawableId() {
			return R.drawable.main_page_device_examine;
		}

		@Override
		public void onClick(Context context) {
			Intent intent_device_examine = new Intent();
			intent_device_examine.setClass(context, DeviceExamineActivity.class);
			context.startActivity(intent_device_examine);
			MyApplication.sendEvent("Home", "Click", "DeviceExamine", null);
		}
		
		@Override
		public boolean checkIfSupported(Context context) {
			// Unlike the chat item, no locale or activity query is involved: the GTM flag and the
			// installed version decide.
			if (isEnabledByGTM() == true &&
				  checkVersion(context) == true) {
				return true;
			}
			
			return false;
		}
		
		private boolean checkVersion(Context context) {
			try {
				PackageInfo pkg_info = context.getPackageManager().getPackageInfo(PACKAGE_NAME_DEVICE_EXAMINE, 0);
				// The minimum "5.1.27" is passed first and the installed versionName second, and
				// support requires a result of zero or less. A package that is not installed
				// counts as unsupported.
				if (CommonUtils.compareVersionNames("5.1.27", pkg_info.versionName) <= 0) {
					return true;
				}
				
				LogUtils.d(TAG, "DeviceExamine - smmi version too old: ", pkg_info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.d(TAG, "DeviceExamine - smmi not found");
			}
			return false;
		}
	};

	public static final MainPageItem ContactAsus = new MainPageItem() {

		@Override
		public int getStringId() {
			return R.string.contactasus;
		}

		@Override
		public int getDrawableId() {
			return R.drawable.main_page_contact_asus;
		}

		@Override
		public void onClick(Context context) {
			Intent intent_contact_us = new Intent();
			intent_contact_us.setClass(context, ContactActivity.class);
			context.startActivity(intent_contact_us);
			MyApplication.sendEvent("Home", "Click", "ContactAsus", null);
		}
	};

	public static final MainPageItem ZenUiUpdate = new MainPageItem() {

		@Override
		public int getStringId() {
			return R.string.ud_sdk_update_sdk_asus;
		}

		@Override
		public int getDrawableId() {
			return R.drawable.main_page_zenui_update;
		}

		@Override
		public void onClick(Context context) {
			ZenUiFamily.launchZenUiFamily(context);
			MyApplication.sendEvent("Home", "Click", "ZenUiUpdate", null);
		}
		
		@Override
		public boolean checkIfSupported(Context context) {
			// The item is supported on every device where DeviceUtils.checkCnSku() returns false.
			return !DeviceUtils.checkCnSku();
		}
	};

	/**
	 * The default of 0 keeps the badge hidden in the grid until a count is set.
	 */
	private int mBadgeCount = 0;
	public int getBadgeCount() {
		return mBadgeCount;
	}
	public void setBadgeCount(int badge) {
		mBadgeCount = badge;
	}
	
	/**
	 * Defaults to true and is not updated by checkIfSupported. A caller must store the check's
	 * result with setIsSupported for isSupported to reflect it.
	 */
	private boolean mIsSupported = true;
	/**
	 * The base default reports support, and only items with conditions override it.
	 */
	public boolean checkIfSupported(Context context) { return true; }
	public boolean isSupported() {
		return mIsSupported;
	}
	public void setIsSupported(boolean visibility) {
		mIsSupported = visibility;
	}
	
	/**
	 * Defaults to true, so GTM-gated items depend only on their other checks until
	 * setIsEnabledByGTM(false) is called.
	 */
	private boolean mIsEnabledByGTM = true;
	public boolean isEnabledByGTM() {
		return mIsEnabledByGTM;
	}
	public void setIsEnabledByGTM(boolean visibility) {
		mIsEnabledByGTM = visibility;
	}
	
	/**
	 * The items' log calls use this tag. They read it only when their methods run, after class
	 * initialisation has finished.
	 */
	static final String TAG = MainPageItem.class.getSimpleName();
}
