/*
 * A UI-less activity that reads the data URI of the intent that started it and dispatches on the
 * URI host. "article" is handled here, "launch" and "action" are passed to UriUtils with the path
 * segments, and any other host is only logged. The activity always finishes at the end of
 * onCreate. For articles, the first path segment picks a backend and an optional numeric second
 * segment picks one article; without an id, a list activity is started instead.
 */
package com.teltario.userfeedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.UriUtils;

import java.util.List;

public class IntentActivity extends Activity {
	private static final String TAG = IntentActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final Uri uri = intent.getData();
		LogUtils.d(TAG, "from uri: " + uri);
		if (uri != null) {
			final String host = uri.getHost();
			final List<String> segments = uri.getPathSegments();
			if ("article".equals(host)) {
				handleArticle(segments);
			} else if ("launch".equals(host)) {
				UriUtils.handleLaunch(this, segments);
			} else if ("action".equals(host)) {
				UriUtils.handleAction(this, segments);
			} else {
				LogUtils.w(TAG, "unknown uri: " + uri);
			}
		} else {
			LogUtils.w(TAG, "uri is empty");
		}

		// Runs on every branch, including null or unknown URIs, so this activity never stays on
		// screen.
		finish();
	}

	private void handleArticle(final List<String> segments) {
		final int segmentCount = segments.size();
		if (segmentCount == 0) {
			LogUtils.w(TAG, "there is no segment");
			return;
		}
		final String backend = segments.get(0);
		// -1 means "no article id" and covers both a missing segment and a non-numeric one. For
		// example, /zencare/42 opens article 42 with index 1, while /zencare and /zencare/abc both
		// start AssistanceActivity.
		int articleId = -1;
		if (segmentCount > 1) {
			try {
				articleId = Integer.parseInt(segments.get(1));
			} catch (Exception e) {
				LogUtils.w(TAG, "parse articleId failed: " + articleId);
			}
		}
		if ("zenui".equals(backend)) {
			if (articleId != -1) {
				UserVoice.launchArticle(IntentActivity.this,
						0, articleId);
			} else {
				launchArticles(AppListActivity.class);
			}
		} else if ("zencare".equals(backend)) {
			if (articleId != -1) {
				UserVoice.launchArticle(IntentActivity.this,
						1, articleId);
			} else {
				launchArticles(AssistanceActivity.class);
			}
		} else if ("news".equals(backend)) {
			if (articleId != -1) {
				UserVoice.launchArticle(IntentActivity.this,
						0, articleId);
			} else {
				launchArticles(NoAnimNewsActivity.class);
			}
		} else if ("ekm".equals(backend) && articleId != -1) {
			UserVoice.launchArticle(IntentActivity.this, 2, articleId);
		} else {
			LogUtils.w(TAG, "unknown backend: " + backend);
		}
	}

	private void launchArticles(Class<?> clazz) {
		Intent intent = new Intent(IntentActivity.this, clazz);
		// NEW_TASK is needed because of how this trampoline is launched, and CLEAR_TOP brings back
		// an existing instance of the target by removing any activities stacked above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
