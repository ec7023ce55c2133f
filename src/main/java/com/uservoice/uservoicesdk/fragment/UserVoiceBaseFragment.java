/*
 * Abstract base for the SDK's portal fragments, layered on BaseFragment. It clears leftover
 * action-bar tabs when a view is made and sets the activity title when attached. It registers with
 * the EventBus only when a subclass opts in, and passes posted Intents to onNewIntent. It stores
 * the user's email, name and OAuth token pair in the default SharedPreferences of the application
 * context captured in onAttach.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.bean.Token;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

public abstract class UserVoiceBaseFragment extends BaseFragment {
    protected static final String EMAIL = "email";
    protected static final String NAME = "name";
    protected static final String TOKEN = "token";
    protected static final String SECRET = "secret";
    protected Pattern emailFormat = Pattern.compile("\\A(\\w[-+.\\w!\\#\\$%&'\\*\\+\\-/=\\?\\^_`\\{\\|\\}~]*@([-\\w]*\\.)+[a-zA-Z]{2,9})\\z");
    // Matches the disallowed "asus zenui" phrase in user input.
    protected Pattern illegalFormat = Pattern.compile("asus[^a-z0-9]zenui");

    /**
     * Read once in onCreate to decide whether this fragment subscribes to the default EventBus.
     */
    protected abstract boolean enableEventBus();

    public PortalActivity getUserVoiceActivity() {
        // Throws ClassCastException if the hosting activity is not a PortalActivity, and returns
        // null when detached.
        return (PortalActivity) getActivity();
    }

    /*
     * Hook for subclasses that need post-processing when
     * a new intent arrives through the event bus.
     *
     * Please implement this method if you need this feature.
    */
    protected void onNewIntent(Intent intent) {}
    /**
     * The EventBus calls onEvent methods by name on registered subscribers, so posted Intents
     * reach onNewIntent only when enableEventBus returned true.
     */
    public void onEvent(Intent intent) {
        onNewIntent(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Resets the shared action bar so tabs left by a previous screen do not stay visible
            // over this one.
            getActivity().getActionBar().removeAllTabs();
            getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept so the preference helpers work without holding the
        // activity; before onAttach it is null and they cannot be used.
        appContext = getActivity().getApplicationContext();
    }

    public void setTitle(int title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setTitle(CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    protected void saveEmailAndName(final String email, final String name) {
        Editor editor = getSharedPreferences().edit();
        editor.putString(EMAIL, email);
        editor.putString(NAME, name);
        // apply writes asynchronously, but later reads in this process already see the new values.
        editor.apply();
    }

    protected String getName() {
        // Returns an empty string, not null, when no name was saved; getEMail behaves the same.
        return getSharedPreferences().getString(NAME, "");
    }

    protected String getEMail() {
        return getSharedPreferences().getString(EMAIL, "");
    }

    protected void saveToken(Token token) {
        Editor editor = getSharedPreferences().edit();
        // The pair is stored under TOKEN and SECRET and read back by getCacheToken.
        editor.putString(TOKEN, token.getOauthToken());
        editor.putString(SECRET, token.getOauthTokenSecret());
        editor.apply();
    }

    protected void clearToken() {
        Editor editor = getSharedPreferences().edit();
        editor.remove(TOKEN);
        editor.remove(SECRET);
        editor.apply();
    }

    protected void clearEMailAndName() {
        Editor editor = getSharedPreferences().edit();
        editor.remove(EMAIL);
        editor.remove(NAME);
        editor.apply();
    }

    protected Token getCacheToken() {
        String oauthToken = getSharedPreferences().getString(TOKEN, "");
        String oauthTokenSecret = getSharedPreferences().getString(SECRET, "");

        // Returns null unless both parts are present and non-empty, so a half-stored pair counts
        // as no token.
        if (!TextUtils.isEmpty(oauthToken) && !TextUtils.isEmpty(oauthTokenSecret)) {
            return new Token(oauthToken, oauthTokenSecret);
        }

        return null;
    }

    @Override
    protected SharedPreferences getSharedPreferences() {
        // All subclasses share the same default preferences file, so the saved email, name and
        // token are visible to every portal fragment.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    protected Context getApplicationContext() {
        return this.appContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The isRegistered guard matters because the EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)
                && enableEventBus()) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters whenever registered, whatever enableEventBus returns now, so the bus keeps
        // no reference to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // -------------------------------------------------------
    // Member
    // -------------------------------------------------------
    private Context appContext;
}
