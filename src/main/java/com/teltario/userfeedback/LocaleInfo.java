/*
 * Builds a sorted list of selectable locales. It keeps the system asset locales that match a
 * caller-supplied list of tags, labels each one, and then appends the current configuration locale
 * flagged as system default. When two kept locales share a language, both are relabelled with full
 * names (language plus country) so they can be told apart. Sorting puts a system-default entry
 * ahead of every other entry, then orders the rest by the shared collator on their plain labels.
 */
package com.teltario.userfeedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A selectable locale together with its display label.
 */
public class LocaleInfo implements Comparable<LocaleInfo> {

    private Locale mLocale;
    private String mLabel;
    private Context mContext;
    /**
     * Makes getLabel add a bracketed prefix and makes compareTo rank this entry first.
     */
    private boolean mIsSystemDefault;

    /**
     * Shared by all instances for label ordering; it is created with the default locale when the
     * class loads.
     */
    static final Collator sCollator = Collator.getInstance();

    public LocaleInfo(Context context, String label, Locale locale) {
        mContext = context;
        mLabel = label;
        mLocale = locale;
    }

    public LocaleInfo(Context context, String label, Locale locale, boolean isSystemDefault) {
        this(context, label, locale);
        mIsSystemDefault = isSystemDefault;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public boolean isSystemDefault() {
        return mIsSystemDefault;
    }

    /**
     * The prefix text comes from the system_default resource, read through the context stored at
     * construction, not the parameter.
     */
    public String getLabel(Context context) {
        String label = mLabel;
        if (mIsSystemDefault) {
            label = "[" + mContext.getResources().getString(R.string.system_default) + "]" + " " + mLabel;
        }
        return label;
    }

    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public String toString() {
        return getLabel(mContext);
    }

    @Override
    public int compareTo(LocaleInfo another) {
        // A system-default entry always returns -1, even against another system-default entry; the
        // collator compares raw mLabel values, so the prefix never affects ordering.
        if (mIsSystemDefault) {
            return -1;
        }
        if (another.mIsSystemDefault) {
            return 1;
        }
        return sCollator.compare(this.mLabel, another.mLabel);
    }

    @SuppressLint("NewApi")
    public static List<LocaleInfo> getSupportedLocaleInfo(Context context, String[] spLocales) {
    	// Rewrites the caller's array in place, so "id-id" entries become "in-id" before matching.
    	int i;
    	for (i = 0; i < spLocales.length; i++) {
    		/* map the Indonesian tag to the code Android uses. */
    		if("id-id".equalsIgnoreCase(spLocales[i])) spLocales[i] =  "in-id";
    	}
    	
        Resources systemRes = context.getResources();

        String[] locales = Resources.getSystem().getAssets().getLocales();
        List<String> localeList = new ArrayList<String>(locales.length);
        Collections.addAll(localeList, locales);

        Collections.sort(localeList);
        String[] specialLocaleCodes = systemRes.getStringArray(R.array.special_locale_codes);
        String[] specialLocaleNames = systemRes.getStringArray(R.array.special_locale_names);

        List<LocaleInfo> localeInfoList = new ArrayList<LocaleInfo>();
        for (String locale : localeList) {
            // Only five-character entries such as "pt_BR" are considered: characters 0-1 give the
            // language and 3-4 the country. For example, "pt_BR" becomes "pt-BR", which is matched
            // case-insensitively against every supported tag.
            if(5 == locale.length()) {
                String language = locale.substring(0, 2);
                String country = locale.substring(3,5);
                String lc = language + "-" + country;

                /* match against supported language tags */
                for(String lang :spLocales){
                	if(lang.equalsIgnoreCase(lc)){
                		Locale l;
                		// Language-tag parsing is used from API 21 onward; older releases build
                		// the Locale from its two parts.
                		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                			l = Locale.forLanguageTag(locale.replace('_', '-'));
                		} else {
                			l = new Locale(language, country);                  
                		}

                		/*check Locale*/
                		if(l != null && !("und".equals(l.getLanguage())) && !l.getLanguage().isEmpty()
                				&& !l.getCountry().isEmpty()) {
                			boolean match = false;
                			for (LocaleInfo li : localeInfoList) {
                				// An earlier entry with the same language but a different locale
                				// (language not "zz") gets its label upgraded to a full display
                				// name, and the new entry is named the same way. For example,
                				// adding "en_US" after "en_GB" relabels both as English with their
                				// countries; a locale whose language appears only once keeps just
                				// its language name, such as "Deutsch".
                				if (li.mLocale.getLanguage().equals(l.getLanguage()) && !li.mLocale.equals(l)
                						&& !li.mLocale.getLanguage().equals("zz")) {
                					li.setLabel(toTitleCase(getDisplayName(li.mLocale, specialLocaleCodes, specialLocaleNames)));
                					match = true;
                				}

                			}
                			
                			String displayName = null;
                			if(match) {
                				displayName = toTitleCase(getDisplayName(l, specialLocaleCodes, specialLocaleNames));
                			} else {
                				displayName = toTitleCase(l.getDisplayLanguage(l));
                			}
                			localeInfoList.add(new LocaleInfo(context, displayName, l));
                		}
                	} 
                }
            }
        }

        String localityName = null;
        Configuration configuration = context.getResources().getConfiguration();
        // The current locale is appended whether or not it was already matched above, so it can
        // appear twice, once plainly and once as the system default.
        Locale mCurrentLocale = configuration.locale;        
        localityName = toTitleCase(mCurrentLocale.getDisplayLanguage(mCurrentLocale));
        localeInfoList.add(new LocaleInfo(context, localityName, mCurrentLocale, true));

        Collections.sort(localeInfoList);
        return localeInfoList;
    }

    /**
     * Uppercases only the first character and leaves the rest as given; an empty string is
     * returned unchanged.
     */
    public static String toTitleCase(String s) {
        if (s.length() == 0) {
            return s;
        }

        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The two arrays are parallel: a code found at index i in the first array yields the name at
     * index i in the second. Codes are compared with Locale.toString(), as in "zh_TW". Without a
     * match, the locale's display name in its own language is used.
     */
    public static String getDisplayName(Locale l, String[] specialLocaleCodes, String[] specialLocaleNames) {
        String code = l.toString();

        for (int i = 0; i < specialLocaleCodes.length; i++) {
            if (specialLocaleCodes[i].equals(code)) {
                return specialLocaleNames[i];
            }
        }

        return l.getDisplayName(l);
    }

}
