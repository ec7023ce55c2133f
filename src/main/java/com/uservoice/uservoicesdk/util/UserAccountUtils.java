/*
 * Caches a user's email, name and OAuth token pair in the default shared preferences. A cached
 * token is returned only when both stored token strings are non-empty and the caller's email and
 * name match the stored ones, so asking for a different user misses. saveToken writes the identity
 * and the token together.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.bean.Token;

public class UserAccountUtils {

	protected static final String EMAIL= "email";
	protected static final String NAME = "name";
	protected static final String TOKEN = "token";
	protected static final String SECRET = "secret";
	protected static final String EMPTY = "";

	private static SharedPreferences getSharedPreferences(Context context) {
		// Using the application context means the same preferences are read whichever context the
		// caller passes.
		return PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	public static void saveEmailAndName(Context context, String email,
			String name) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();

		editor.putString(EMAIL, email);
		editor.putString(NAME, name);
		editor.apply();
	}

	public static String getName(Context context) {
		return getSharedPreferences(context).getString(NAME, EMPTY);
	}

	public static String getEMail(Context context) {
		return getSharedPreferences(context).getString(EMAIL, EMPTY);
	}

	private static Token getCacheToken(Context context) {
		String oauthToken = getSharedPreferences(context).getString(TOKEN,
				EMPTY);
		String oauthTokenSecret = getSharedPreferences(context).getString(
				SECRET, EMPTY);

		// If either part is empty, including when nothing was ever saved, the result is null
		// rather than a partial token.
		return !TextUtils.isEmpty(oauthToken)
				&& !TextUtils.isEmpty(oauthTokenSecret) ? new Token(oauthToken,
				oauthTokenSecret) : null;
	}

	public static Token getCacheToken(Context context, String email, String name) {
		// A null email or name never matches here, since the getters return the stored string or
		// the empty default.
		return TextUtils.equals(email, getEMail(context))
				&& TextUtils.equals(name, getName(context)) ? getCacheToken(context)
				: null;
	}

	private static void saveToken(Context context, Token token) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();

		editor.putString(TOKEN, token.getOauthToken());
		editor.putString(SECRET, token.getOauthTokenSecret());
		// apply updates the in-memory preferences at once and writes to disk later, so
		// getCacheToken sees the new token immediately.
		editor.apply();
	}

	public static void saveToken(Context context, String email, String name,
			Token token) {
		// The identity is saved first through its own apply, then the token through a second one.
		saveEmailAndName(context, email, name);
		saveToken(context, token);
	}


}
