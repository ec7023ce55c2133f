/*
 * Builds a support-page address from an article's language code and id. The country is the second
 * hyphen-separated part of the language code, and it picks one of three address forms; a null
 * article yields an empty string.
 */
package com.uservoice.uservoicesdk.ekm;

import android.text.TextUtils;

import com.uservoice.uservoicesdk.bean.Article;

import java.util.Formatter;
import java.util.Locale;

public class KBUtils {
    public static String getKbUrl(Article article){
        String country = "";

        if(article == null)	{
            return "";
        }

        String language = article.getLanguageCode();
        // check if the language code contains a country
        if(!TextUtils.isEmpty(language) && language.contains("-")) {
            // split drops trailing empty pieces, so "en-" gives only ["en"], the index 1 lookup
            // throws, and the catch leaves no country.
            String[] splitLanguage = language.split("-");
            try {
                country = splitLanguage[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                country = "";
            }
        }

        // make url
        StringBuilder kbUrl = new StringBuilder();
        Formatter f = new Formatter(kbUrl, Locale.US);

        // No country or "us" uses the default host, "cn" uses its own host, and any other country
        // is lower-cased into a path segment, so "fr-FR" puts "fr" before the id.
        if(TextUtils.isEmpty(country)||country.equalsIgnoreCase("us")) {
            f.format("www.kb-vendor.example/support/faq/%s", article.getId());
            kbUrl = new StringBuilder(f.toString());
        } else if(country.equalsIgnoreCase("cn")) {
            f.format("www.kb-vendor-cn.example/support/faq/%s", article.getId());
            kbUrl = new StringBuilder(f.toString());
        } else {
            f.format("www.kb-vendor.example/%s/support/faq/%s", country.toLowerCase(), article.getId());
            kbUrl = new StringBuilder(f.toString());
        }
        f.close();

        return kbUrl.toString();
    }
}
