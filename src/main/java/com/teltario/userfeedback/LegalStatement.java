/*
 * Shows a legal statement inside a WebView, with Agree and Disagree buttons. Agree wipes the
 * "Log_Record" preferences, seeds two counters with -1, opens LogStateActivity and closes this
 * screen. Disagree sends an event and closes the screen. The action bar gets a drawable background
 * and a white title.
 */
package com.teltario.userfeedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;

public class LegalStatement extends Activity {
	static final String TAG = "LegalStatement";
	WebView mWebView;
	RadioGroup radioGroup;
	Button AgreeBtn;
	Button DisAgreeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.legal_statement_layout);
		AgreeBtn = (Button)findViewById(R.id.legal_agree);
		DisAgreeBtn = (Button)findViewById(R.id.legal_disagree);
		AgreeBtn.setOnClickListener(agree);
		DisAgreeBtn.setOnClickListener(disagree);

		mWebView = (WebView)findViewById(R.id.webView);
		final String style = "iframe, img { width: 100%; }";
		// The string resource is inserted into the page unescaped, so it may carry HTML markup;
		// the style rule stretches any images or iframes in it to full width.
		final String html = String.format("<html><head><meta charset=\"utf-8\"><style>%s</style></head><body>%s</body></html>", style, getString(R.string.legal_statement));
		// Uri.encode percent-encodes the whole page, so characters such as '#' or '%' in the text
		// do not cut off or corrupt the data URL.
		mWebView.loadUrl(String.format("data:text/html;charset=utf-8,%s", Uri.encode(html)));
		
		// getDrawable(int, Theme) requires API level 21 or higher.
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.uv_actionbar_bg, getTheme()));
		String titleStr = getResources().getString(R.string.legal_statement_title);
		getActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + titleStr + "</font>"));

	}

	/**
	 * Field initializers run at construction, so both listeners already exist when onCreate
	 * attaches them.
	 */
	View.OnClickListener agree = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences preferences = getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
			// Two separate apply() calls, applied in order to the same in-memory preferences: the
			// clear takes effect first, leaving only the two -1 entries.
			preferences.edit().clear().apply();
			preferences.edit().putInt("Query_Reponse", -1).putInt("Update_Times", -1).apply();

			Intent intent = new Intent(LegalStatement.this, LogStateActivity.class);
			startActivity(intent);
			finish();
		}
	};

	View.OnClickListener disagree = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    MyApplication.sendEvent("LogReport", "TaskFailure", "DisagreePrivacyPolicy", null);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "LegalStatement Destory");
	}
}
