/*
 * A LocalePicker subclass that registers itself as the selection listener when it is constructed.
 * When a locale is picked, it saves the choice: an empty string plus locale_use_system=true for
 * the system option, otherwise "language:country:variant" plus false. It then reads the effective
 * locale back through UserFeedbackUtil.getSavedLocale, restarts push registration with that locale
 * tag, or with null for the system option, sends an analytics-style event and finishes.
 */
package com.teltario.userfeedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.teltario.push.PushManager;
import com.teltario.userfeedback.internal.LocalePicker;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Locale;

public class LocalePickerActivity extends LocalePicker implements LocalePicker.LocaleSelectionListener {
	private static final String TAG = "ASUSSupport.LocalePicker";

	public LocalePickerActivity() {
		super();

		// Registered in the constructor, so the listener is in place before any lifecycle callback
		// runs.
		setLocaleSelectionListener(this);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onLocaleSelected(Locale selectedLocale, boolean isSystemLocale) {

		SharedPreferences pref;
		pref = getSharedPreferences("asus.preference.userfeedback",
				Context.MODE_PRIVATE);
		if (isSystemLocale) {
			// The string and the flag are written in two separate synchronous commits, one after
			// the other.
			pref.edit()
					.putString("locale_language_country_variant",
							"").commit();
			pref.edit().putBoolean("locale_use_system", true)
					.commit();
		} else {
			// Empty parts keep their separators, so Locale("zh","TW") is stored as "zh:TW:".
			String newLocaleSettingValue = selectedLocale.getLanguage() + ":"
					+ selectedLocale.getCountry() + ":"
					+ selectedLocale.getVariant();
			pref.edit()
					.putString("locale_language_country_variant",
							newLocaleSettingValue).commit();
			pref.edit().putBoolean("locale_use_system", false)
					.commit();
		}

		// The argument is replaced by the locale read back from the settings just saved, so the
		// values below come from storage rather than from the picker.
		selectedLocale = UserFeedbackUtil.getSavedLocale(this);
		// A non-empty variant takes the place of the country: zh/TW/"" gives "zh_TW", and a locale
		// with variant "Latn" gives "<lang>_Latn".
		String localeValueForPush = selectedLocale.getLanguage() + "_";
		if (TextUtils.isEmpty(selectedLocale.getVariant())) {
			localeValueForPush += selectedLocale.getCountry();
		} else {
			localeValueForPush += selectedLocale.getVariant();
		}

        Locale systemLocale;
        systemLocale = getResources().getConfiguration().locale;

		// Always three parts, even when some are empty, so en/US/"" gives "en_US_".
		String systemValueForGA = systemLocale.getLanguage() + "_" + systemLocale.getCountry() + "_" +
				systemLocale.getVariant();
		String localeValueForGA = selectedLocale.getLanguage() + "_" + selectedLocale.getCountry() + "_" +
				selectedLocale.getVariant();

		if(isSystemLocale) {
			LogUtils.d(TAG, "onLocaleSelected, use system="+ systemValueForGA);
			PushManager.getInstance(this).startRegistration(null);
		} else {
			LogUtils.d(TAG, "onLocaleSelected, locale=" + localeValueForPush);
			PushManager.getInstance(this).startRegistration(localeValueForPush);
		}

		if(isSystemLocale) {
			MyApplication.sendEvent("Language Setting", "Select", "System", null);
		} else {
			// The label pairs the system and chosen locales, for example "en_US_:zh_TW_".
			MyApplication.sendEvent("Language Setting", "Select", systemValueForGA + ":" + localeValueForGA, null);
		}

		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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

}
