/*
 * Shows a preference screen with two entries, each of which, when clicked, stores a "read" flag in
 * shared preferences, sends an event through MyApplication.sendEvent and refreshes that entry's
 * badge. onStart turns on the custom action-bar view and onDestroy turns it off again. The
 * action-bar home button acts like Back.
 */
package com.teltario.userfeedback;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.MenuItem;

import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.teltario.userfeedback.widget.BetaTestPreference;
import com.teltario.userfeedback.widget.CrowdinPreference;

import java.util.Locale;

public class HelpUsActivity extends BasePreferenceActivity implements OnPreferenceClickListener{
    private CrowdinPreference mCrowdinPref;
    private BetaTestPreference mBetaTestPref;
    /**
     * These keys must match the keys declared in preference_helpus; if one is missing,
     * findPreference returns null and the listener call after it throws.
     */
    private final String CROWDIN = "crowdin_setting";
    private final String BETA = "beta_setting";
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		addPreferencesFromResource(R.xml.preference_helpus);

		// The casts require the XML to declare these exact preference types under these keys, or a
		// ClassCastException is thrown.
		mCrowdinPref = (CrowdinPreference) findPreference(CROWDIN);
		mCrowdinPref.setOnPreferenceClickListener(this);
		mBetaTestPref = (BetaTestPreference) findPreference(BETA);
		mBetaTestPref.setOnPreferenceClickListener(this);

        // Shows the home icon as an up arrow; a tap on it arrives in onOptionsItemSelected as
        // android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		Locale selectedLocale;
		String text;
		selectedLocale = UserFeedbackUtil.getSavedLocale(this);
		{
			String systemOptionLabel;
			if (getSharedPreferences("asus.preference.userfeedback",
					Context.MODE_PRIVATE).getBoolean(
					"locale_use_system", true)) {
				// the selected language locale is "follow-system option"
				systemOptionLabel = "["
						+ getResources().getString(R.string.system_locale_name)
						+ "] ";
			} else {
				systemOptionLabel = "";
			}
			text = systemOptionLabel
					+ UserFeedbackUtil.getLocaleName(this, selectedLocale);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The second argument is a mask, so only the DISPLAY_SHOW_CUSTOM bit is set and the other
        // display flags keep their values.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                        ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing 0 with the same mask clears only the custom-view bit that onStart set.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String prefKey = preference.getKey();
		if(prefKey.equals(BETA)){
			// commit writes synchronously, so the flag is already stored when updateBadge runs two
			// lines later.
			getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE).edit().putBoolean("read_beta_test", true).commit();
			MyApplication.sendEvent("Settings", "Click", "BetaTest", null);
			mBetaTestPref.updateBadge();
		} else if(prefKey.equals(CROWDIN)){
			getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE).edit().putBoolean("read_crowdin", true).commit();
			MyApplication.sendEvent("Settings", "Click", "Crowdin link", null);
			mCrowdinPref.updateBadge();
		} 
		// Returning false leaves the click unconsumed, so the preference's own default handling
		// still runs after this bookkeeping.
		return false;
	}
}
