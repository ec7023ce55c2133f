/*
 * Preference screen built from R.xml.settings. It holds a language entry, whose summary is rebuilt
 * on each resume from the saved locale, and a push category. The category has a master switch and
 * four per-type checkboxes, all read from and written straight to PushManager. Each checkbox
 * toggles one MessageType in PushManager. The switch toggles push as a whole and enables or greys
 * out the checkboxes. The push category is removed when Google Play services is missing, and a
 * custom action-bar view is shown between onStart and onDestroy.
 */
package com.teltario.userfeedback;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.teltario.push.PushManager;
import com.teltario.push.messagemgr.bean.Message.MessageType;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.teltario.userfeedback.widget.LanguagePreference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Locale;

public class SettingsActivity extends BasePreferenceActivity implements Preference.OnPreferenceClickListener {

    private static final String TAG = "ASUSSupport.SettingsActivity";
    
    /**
     * Kept as a field so onResume can set its summary and onPreferenceClick can refresh its badge.
     */
    private LanguagePreference mLanguagePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
        
        // Language setting
        mLanguagePref = (LanguagePreference)findPreference("language_setting");
        // Clicks reach onPreferenceClick, which returns false so the preference's own click
        // handling still runs.
        mLanguagePref.setOnPreferenceClickListener(this);
        
        // Push setting
        PreferenceCategory category = (PreferenceCategory)findPreference("notification_category");
        
        // Remove the push settings page if can't use Google Play service
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) ==ConnectionResult.SERVICE_MISSING) {
        	// Only SERVICE_MISSING removes the category; other non-success results, such as an
        	// outdated version, keep the push settings visible.
        	getPreferenceScreen().removePreference(category);
        	
        } else {
	        // Announcement
	        final CheckBoxPreference pushCheckbox1 = (CheckBoxPreference) findPreference("push_opt1");
	        // Each checkbox starts from PushManager's current flag rather than its stored
	        // preference value, so the screen reflects PushManager on every creation.
	        pushCheckbox1.setChecked(PushManager.getInstance(this).isMessageTypeEnabled(MessageType.ANNOUNCEMENT));
	        pushCheckbox1.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					LogUtils.d(TAG, "change push type, type="+MessageType.ANNOUNCEMENT.name()+", enable="+newValue.toString());
					PushManager.getInstance(SettingsActivity.this).setMessageTypeEnabled(MessageType.ANNOUNCEMENT, ((Boolean)newValue).booleanValue());
					// Returning true accepts the change, so the checkbox shows the new value after
					// PushManager is updated.
					return true;
				}
			});
	        
	        // Tip
	        final CheckBoxPreference pushCheckbox2 = (CheckBoxPreference) findPreference("push_opt2");
	        pushCheckbox2.setChecked(PushManager.getInstance(this).isMessageTypeEnabled(MessageType.TIP));
	        pushCheckbox2.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					LogUtils.d(TAG, "change push type, type="+MessageType.TIP.name()+", enable="+newValue.toString());
					PushManager.getInstance(SettingsActivity.this).setMessageTypeEnabled(MessageType.TIP, ((Boolean)newValue).booleanValue());
					return true;
				}
			});
	        
	        // Promotion
	        final CheckBoxPreference pushCheckbox3 = (CheckBoxPreference) findPreference("push_opt3");
	        pushCheckbox3.setChecked(PushManager.getInstance(this).isMessageTypeEnabled(MessageType.PROMOTION));
	        pushCheckbox3.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					LogUtils.d(TAG, "change push type, type="+MessageType.PROMOTION.name()+", enable="+newValue.toString());
					PushManager.getInstance(SettingsActivity.this).setMessageTypeEnabled(MessageType.PROMOTION, ((Boolean)newValue).booleanValue());
					return true;
				}
			});
	        
	        // Event
	        final CheckBoxPreference pushCheckbox4 = (CheckBoxPreference) findPreference("push_opt4");
	        pushCheckbox4.setChecked(PushManager.getInstance(this).isMessageTypeEnabled(MessageType.EVENT));
	        pushCheckbox4.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					LogUtils.d(TAG, "change push type, type="+MessageType.EVENT.name()+", enable="+newValue.toString());
					PushManager.getInstance(SettingsActivity.this).setMessageTypeEnabled(MessageType.EVENT, ((Boolean)newValue).booleanValue());
					return true;
				}
			});
	        
	        // Master push switch
	        final SwitchPreference pushSwitch = (SwitchPreference) findPreference("push_switch");
	        pushSwitch.setChecked(PushManager.getInstance(this).isPushEnabled());
	        // When push is off the checkboxes keep their checked state but are greyed out, so
	        // per-type choices survive turning push off and on again.
	        if(pushSwitch.isChecked()){
	        	pushCheckbox1.setEnabled(true);
	        	pushCheckbox2.setEnabled(true);
	        	pushCheckbox3.setEnabled(true);
	        	pushCheckbox4.setEnabled(true);
	        } else {
	        	pushCheckbox1.setEnabled(false);
	        	pushCheckbox2.setEnabled(false);
	        	pushCheckbox3.setEnabled(false);
	        	pushCheckbox4.setEnabled(false);
	        }
	        
	        LogUtils.d(TAG, "onCreate, push enable="+pushSwitch.isChecked()
	        		+", Announcement="+pushCheckbox1.isChecked()
	        		+", Tip="+pushCheckbox2.isChecked()
	        		+", Promotion="+pushCheckbox3.isChecked()
	        		+", Event="+pushCheckbox4.isChecked()
	        		);
	        
	        pushSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					LogUtils.d(TAG, "change push enable="+newValue.toString());
					PushManager.getInstance(SettingsActivity.this).setPushEnabled((Boolean)newValue);
					// The switch is set from what PushManager reports after the write; the four
					// checkboxes follow newValue, e.g. turning the switch off greys out all four.
					pushSwitch.setChecked(PushManager.getInstance(SettingsActivity.this).isPushEnabled());
					pushCheckbox1.setEnabled((Boolean)newValue);
					pushCheckbox2.setEnabled((Boolean)newValue);
					pushCheckbox3.setEnabled((Boolean)newValue);
					pushCheckbox4.setEnabled((Boolean)newValue);
					return true;
				}
			});
	        
        }
        
        // Makes the app icon act as Up, handled in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Runs on every resume, so returning from the language choice shows the new locale.
    	Locale locale = UserFeedbackUtil.getSavedLocale(this);
    	
    	boolean use_system = false;
    	SharedPreferences sharedPreferences = getSharedPreferences(
                "asus.preference.userfeedback", Context.MODE_PRIVATE);
    	// Defaults to true when the key was never written, so a fresh install shows the use-system
    	// marker, e.g. "[<use_system text>] " followed by the locale name.
    	use_system = sharedPreferences.getBoolean("locale_use_system", true);
    	
        String summary = "";
        if( use_system ){
        	summary += "[" + getResources().getString(R.string.use_system) + "] ";
        }
        summary += UserFeedbackUtil.getLocaleName(this, locale);
        mLanguagePref.setLanguageSummary(summary);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // The mask limits the change to DISPLAY_SHOW_CUSTOM, leaving the other display options as
        // they are.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears only the custom-view bit set in onStart.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button behaves the same as Back.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String prefKey = preference.getKey();
		
		// Records that the language setting has been opened, then asks the preference to refresh
		// its badge.
		if( prefKey.equals("language_setting") ){
			SharedPreferences sharedPreferences = getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE);
			sharedPreferences.edit().putBoolean("read_language_setting", true).commit();
			mLanguagePref.updateBadge();
		}
		
		return false;
	}
    
}
