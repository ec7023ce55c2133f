/*
 * Opens a URI string according to its scheme. asussupport URIs go first to the app that
 * Customization.isAsusSupportInstalled checks for. Failing that, they go to the SDK's own
 * handling, which uses the host to open an article, launch a package or start an action. intent:
 * URIs become browsable-only intents, any other scheme opens with ACTION_VIEW, and failures are
 * logged rather than thrown.
 */
package com.uservoice.uservoicesdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.customization.Customization;

import java.util.List;

public class UriUtils {
	private static final String TAG = UriUtils.class.getSimpleName();

	public static final String ASUS_SUPPORT_SCHEME = "asussupport";
	public static final String INTENT_SCHEME = "intent";

	public static final String HOST_ARTICLE = "article";
	public static final String HOST_LAUNCH = "launch";
	public static final String HOST_ACTION = "action";
	
	public static final String PREFIX_ZENUI = "zenui";
	public static final String PREFIX_ZENCARE = "zencare";
	public static final String PREFIX_NEWS = "news";

	public static void handleUri(Context context, String uriString) {
		try {
			Uri uri = Uri.parse(uriString);

			String scheme = uri.getScheme();

			if (ASUS_SUPPORT_SCHEME.equals(scheme)) {
				if (Customization.isAsusSupportInstalled(context) && handleByAsusSupport(context, uri)) {
					// handled by the ASUS Support app, nothing more to do
				} else {
					// ASUS Support couldn't handle the uri, handle it in the SDK
					handleBySDK(context, uri);
				}
			} else if (INTENT_SCHEME.equals(scheme)) {
				// parseUri may throw URISyntaxException, which the catch below logs.
				Intent intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);

				// resolve the intent like a browser would: only browsable activities, no explicit target
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				// If the selector were left set, Android would resolve with it instead of this
				// browsable intent.
				intent.setSelector(null);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else {
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		} catch (Exception e) {
			// parsing the uri or starting the activity may fail
			LogUtils.w(TAG, "handleUri() - failed: ", e);
		}
	}

	/**
	 * Returns false only on ActivityNotFoundException, which triggers the SDK fallback. Other
	 * exceptions reach handleUri's catch with no fallback.
	 */
	private static boolean handleByAsusSupport(Context context, Uri uri) {
		boolean success = true;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtils.w(TAG, "handleByAsusSupport() - failed: ", e);
			success = false;
		}
		return success;
	}

	private static void handleBySDK(Context context, Uri uri) {
		String host = uri.getHost();
		List<String> segments = uri.getPathSegments();

		if (HOST_ARTICLE.equals(host)) {
			handleArticle(context, segments);
		} else if (HOST_LAUNCH.equals(host)) {
			handleLaunch(context, segments);
		} else if (HOST_ACTION.equals(host)) {
			handleAction(context, segments);
		} else {
			LogUtils.w(TAG, "unknown uri: " + uri);
		}
	}

	/**
	 * Needs a backend and a numeric id, e.g. news/7 opens article 7 with index 0. A missing or bad
	 * id or an unknown backend only logs and returns.
	 */
	private static void handleArticle(Context context, List<String> segments) {
		int size = segments.size();

		if (size == 0) {
			LogUtils.w(TAG, "there is no segment");
			return;
		}
		String backend = segments.get(0);
		int articleId;

		if (size > 1) {
			try {
				articleId = Integer.parseInt(segments.get(1));
			} catch (Exception exception) {
				articleId = -1;

				LogUtils.w(TAG, "parse articleId failed: " + articleId);
				return;
			}
		} else {
			LogUtils.w(TAG, "there is no article id");
			return;
		}

		if (PREFIX_ZENUI.equals(backend)) {
			UserVoice.launchArticle(context, 0, articleId);
		} else if (PREFIX_ZENCARE.equals(backend)) {
			UserVoice.launchArticle(context, 1, articleId);
		} else if (PREFIX_NEWS.equals(backend)) {
			UserVoice.launchArticle(context, 0, articleId);
		} else {
			LogUtils.w(TAG, "unknown backend: " + backend);
		}
	}

	/**
	 * With no segments get(0) throws, and handleUri's catch logs it. A package with no launch
	 * intent is ignored.
	 */
	public static void handleLaunch(Context context, List<String> segments) {
		String packageName = segments.get(0);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * The first segment is used as the raw action string, and the intent carries no data or flags.
	 */
	public static void handleAction(Context context, List<String> segments) {
		String action = segments.get(0);
		Intent intent = new Intent(action);

		try {
			Log.d(TAG, "startActivity(new Intent(" + action + "))");
			context.startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			Log.w(TAG, "handleAction() - activity not found");
		}
	}

}
