/*
 * Hosts the SDK's feedback and help screens in one container, picking the first fragment from the
 * launching intent's type string. onCreate applies a theme, checks for searchable metadata, styles
 * the action bar and then, when mDoUserVoice is set, installs a shared network error handler and
 * shows the chosen fragment on a fresh start. The contact screen first loads a client config while
 * a progress dialog blocks the screen. Results that arrive while the activity is stopped are kept
 * in mPendingConfigResult and replayed by onStart. Back presses go to the top BaseFragment before
 * the activity handles them.
 */
package com.uservoice.uservoicesdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.encourageus.RecommandDialogFragment;
import com.uservoice.uservoicesdk.fragment.ArticleFragment;
import com.uservoice.uservoicesdk.fragment.BaseFragment;
import com.uservoice.uservoicesdk.fragment.ContactFragment;
import com.uservoice.uservoicesdk.fragment.FAQFragment;
import com.uservoice.uservoicesdk.fragment.IndexSearchFragment;
import com.uservoice.uservoicesdk.fragment.TabPortalCardFragment;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.service.ClientConfigService;
import com.uservoice.uservoicesdk.util.Utils;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Container activity of the SDK. The intent type selects which fragment is shown first.
 */
public class PortalActivity extends FragmentActivity implements RecommandDialogFragment.OnRatedListener{
	
	/**
	 * When false, onCreate neither installs the error handler nor adds a first fragment.
	 */
	protected boolean mDoUserVoice = true;
	
	// special type for users who use the startUserVoice() function to start UserVoice
	public static final String PORTAL = "portal";
    /**
     * Each value below is compared with the launching intent's type in startUserVoice to pick the
     * first fragment.
     */
    public static final String CONTACTS_US = "contacts_us";
    public static final String ARTICLE_LIST = "article_list";
    public static final String ARTICLE = "article";
    public static final String CROSS_SEARCH = "cross_search";

    /**
     * Keys in the default shared preferences that clearToken removes.
     */
    protected static final String SECRET = "secret";
    protected static final String TOKEN = "token";
	
	/**
	 * True between onStart and onStop; the config callbacks read it to decide between showing
	 * their result now and deferring it.
	 */
	boolean mActive = false;
	// the contact screen's config answer that came while stopped: handled at start
	Runnable mPendingConfigResult;
    
	/**
	 * Never null after onCreate: a missing intent type becomes the empty string, which matches
	 * none of the type constants.
	 */
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores SDK state before the theme check below reads UserVoice.getConfig().
		UserVoice.onRestoreInstanceState(this,savedInstanceState);
		// setTheme must run before super.onCreate and setContentView to take effect. Below
		// Lollipop, a missing config or a non-whitish bar color gives the dark theme; all other
		// cases get the light theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
				(UserVoice.getConfig() == null || !Utils.isSimilarToWhite(UserVoice.getConfig().getActionBarColor()))) {
			setTheme(R.style.uf_UserVoiceSDKTheme);
		} else {
			setTheme(R.style.uf_UserVoiceSDKTheme_Light);
		}
        Utils.setupWindowTranslucentStatus(this);
		// check set searchable parameter or not
		super.onCreate(savedInstanceState);
        // Throws before any layout is set if this activity has no searchable metadata.
        checkSearchSetting();
		setContentView(R.layout.uv_activity_uservoice);

        // Must be assigned before setupActionbarBackground, which calls mType.equals.
        mType = getIntent().getType() == null ? "" : getIntent().getType();
		setupActionBar();
		// Falls back to a fixed color when no config is set.
		setupActionbarBackground(
				(UserVoice.getConfig() != null) ? UserVoice.getConfig().getActionBarColor()
						: Color.parseColor("#ff8400"));

		if (mDoUserVoice) {
			// On recreation the fragment manager restores the old fragments, so passing false
			// keeps a second copy from being added.
			boolean fresh = (savedInstanceState == null);
			startUserVoice(mType, fresh);
		}
	}

    /**
     * The handler is installed on every call, but a fragment is added only when fresh is true. A
     * type outside the constants, such as the empty string, leaves the container empty.
     */
    protected void startUserVoice(String mType, boolean fresh){
        setupUserVoice();

        if(fresh){
            if(mType.equals(CONTACTS_US)){
                toContactFragment();
            }else if(mType.equals(PORTAL)){
                toPortalFragment();
            }else if(mType.equals(ARTICLE)){
                // Passes -1 when the intent carries no article_id; backend_id below has the same
                // default.
                int articleId = getIntent().getIntExtra("article_id", -1);
                ArticleFragment.startArticleFragment(this, R.id.container, articleId);
            }else if(mType.equals(ARTICLE_LIST)){
                int backendId = getIntent().getIntExtra("backend_id", -1);
                FAQFragment.startFAQFragment(this, FAQFragment.class, R.id.container, backendId);
            }else if(mType.equals(CROSS_SEARCH)){
                IndexSearchFragment.startSearchFragment(this, R.id.container, IndexSearchFragment.SearchType.Article);
            }
        }
    }

	@Override
    protected void onNewIntent(Intent newIntent) {
        // Hands the new intent to EventBus subscribers. getIntent() still returns the launching
        // intent because setIntent is never called.
        EventBus.getDefault().post(newIntent);
        super.onNewIntent(newIntent);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves SDK state so that onRestoreInstanceState in onCreate can restore it after
		// recreation.
		UserVoice.onSaveInstanceState(outState);
	}

	private void setupActionBar() {
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	public void setupActionbarBackground(int actionBarColor) {
		View background = findViewById(R.id.background);
		// getIdentifier returns 0 when the platform has no such attribute; only then is the
		// status-bar background view left alone.
		int val = getResources().getIdentifier("windowTranslucentStatus", "attr", "android");
		if (val != 0) {
			// Whitish bar colors get a black background, keeping the status area visible.
			if (Utils.isSimilarToWhite(actionBarColor)) {
				background.setBackgroundColor(Color.BLACK);
			} else {
				background.setBackgroundColor(actionBarColor);
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Unlike setupActionBar, these calls do not check getActionBar() for null.
			getActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
		} else {
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
        String titleName = null;
        if(UserVoice.getConfig() != null)
            titleName = UserVoice.getConfig().getAppTitle();
        // A config app title wins over the default string, but the cross-search type always shows
        // the default title.
        if(titleName != null){
            getActionBar().setTitle(titleName);
        }else {
            getActionBar().setTitle(R.string.uf_sdk_feedback_and_help);
        }
        if(mType.equals(CROSS_SEARCH))
            getActionBar().setTitle(R.string.uf_sdk_feedback_and_help);
	}

    private void hideKeyboard(){
        if(getCurrentFocus() != null)
            ((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	
	private void setupUserVoice() {
		// Retrofit calls this off the main thread, so all dialog work is posted with
		// runOnUiThread.
		UserVoice.setDefaultErrorHandler(new ErrorHandler() {
			@Override
			public Throwable handleError(final RetrofitError error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        Log.d(PortalActivity.class.getSimpleName(), "url: " + error.getUrl() + ", response: " + error.getResponse() + ", message: " + error.getMessage());
                        // The dialog is built once and reused for every later network error.
                        if (mDefaultErrorDialog == null) {
                            int wifiSettings = Utils.isCNSku() ?
                                             R.string.uf_sdk_wlan_settings : R.string.uf_sdk_wifi_settings;
                            mDefaultErrorDialog = new AlertDialog.Builder(PortalActivity.this)
                                    .setTitle(R.string.uf_sdk_connection_error_title)
                                    .setMessage(R.string.uf_sdk_connection_error_msg)
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Turns the dialog off until the next onResume turns
                                            // it back on.
                                            UserVoice.setShouldShowErrorDialog(false);
                                        }
                                    })
                                    .setPositiveButton(wifiSettings, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        }
                                    }).create();

                                // On show, both buttons get weight 1 and full width, so they split
                                // the button row evenly.
                                mDefaultErrorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        Button b = ((AlertDialog) mDefaultErrorDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                        Button c = ((AlertDialog) mDefaultErrorDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                                        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams)b.getLayoutParams();
                                        params.weight = 1f; // change this button's weight
                                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                        LinearLayout.LayoutParams paramsLeft= (LinearLayout.LayoutParams)c.getLayoutParams();
                                        paramsLeft.weight = 1f; // change this button's weight
                                        paramsLeft.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                        b.setLayoutParams(params);
                                        c.setLayoutParams(paramsLeft);
                                    }
                                });
                                }
                        // Shown only when enabled, not already visible and not finishing. show()
                        // can throw when the window is gone; that exception is swallowed.
                        if (UserVoice.shouldShowErrorDialog() && !mDefaultErrorDialog.isShowing() && !isFinishing()){
                            try {
                                mDefaultErrorDialog.show();
                            } catch (Exception e){}
                        }
					}
				});
				// Returning the same error means callers receive the unchanged RetrofitError.
				return error;
			}
		});
	}
	
	protected void clearToken() {
		// apply() writes asynchronously, so the keys may still be on disk briefly after this
		// returns.
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(TOKEN);
		editor.remove(SECRET);
		editor.apply();
	}
	
	// make sure user implements meta-data
	private void checkSearchSetting(){
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Looks up searchable info for this exact component, so each subclass needs its own
		// manifest metadata.
		SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
		if(info == null){
			throw new IllegalArgumentException("Please check more info at Confluence and add meta-data into your AndroidManifest.xml " +
					"or Contact Alex Doe or Sam Roe");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Turns the error dialog back on each time the activity resumes, after a previous
		// dismissal with the negative button.
		UserVoice.setShouldShowErrorDialog(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mActive = true;
		// Replays a config result that arrived while stopped. Clearing it afterward makes sure it
		// runs only once.
		if (mPendingConfigResult != null) {
			mPendingConfigResult.run();
			mPendingConfigResult = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mActive = false;
	}
	
	protected SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}
	
	private void toPortalFragment(){
        // replace() removes any fragment already in the container, and no back-stack entry is
        // added.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, TabPortalCardFragment.getInstance(), TabPortalCardFragment.class.getName()).commit();
	}
	
	private void toContactFragment(){
		final ProgressDialog dialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays up until a callback dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.uv_loading));
        dialog.show();
        new ClientConfigService(this).getClientConfig(new Callback<ClientConfig>() {
			@Override
			public void success(final ClientConfig pConfig, final Response pResponse) {
				// While stopped, a fragment transaction commit could fail after state is saved, so
				// the call is wrapped and retried from onStart, where mActive is true.
				if(!mActive){
					mPendingConfigResult = new Runnable() {
						@Override
						public void run() {
							success(pConfig, pResponse);
						}
					};
				}
				if(mActive && !isFinishing()){
					// An index of -1 means none was requested and becomes null for the fragment.
					int catIndex = getIntent().getIntExtra(ContactFragment.DEFAULT_SELECT_CATAGORY_INDEX, -1);
					Integer defaultSelectCatIndex = catIndex == -1 ? null : catIndex;
					getSupportFragmentManager().beginTransaction().replace(R.id.container, ContactFragment.getInstance(defaultSelectCatIndex, pConfig), ContactFragment.class.getName()).commit();
                    dialog.dismiss();
				}
			}
			@Override
			public void failure(final RetrofitError error) {
				// Deferred the same way as success; once replayed, it dismisses the dialog and
				// finishes the activity.
				if(!mActive){
					mPendingConfigResult = new Runnable() {
						@Override
						public void run() {
							failure(error);
						}
					};
				}
				if(mActive && !isFinishing()){
                    dialog.dismiss();
					finish();
				}

			}
		});

	}
	
	@Override
	public void onRated() {
		// The analytics event is sent only when the host app has this one package name.
		if(getPackageName().equals("com.teltario.userfeedback")) {
			GAManager.sendSupportFAQGA(this);
		}
	}
	
	@Override
	public void onBackPressed() {
        // Finds the fragment now in the container, not the last one added to a back stack.
        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (topFragment != null && (topFragment instanceof BaseFragment)) {
            // True from the fragment means it handled the press, so the default back behavior is
            // skipped.
            if (((BaseFragment)topFragment).onBackPressed()) {
                return;
            }
        }
		super.onBackPressed();
	}

    /**
     * Created lazily by the error handler and then shared by all later errors.
     */
    Dialog mDefaultErrorDialog;
}
