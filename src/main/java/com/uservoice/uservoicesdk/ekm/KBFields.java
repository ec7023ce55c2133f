/*
 * Maps raw JSON from the knowledge-base service onto app beans. The string constants are JSON key
 * names. extractArticleFields walks the ArticleFields enum and copies each listed key into an
 * Article, while extractSupportedLanguages turns a language-code array into a String array. Both
 * helpers keep no state and tolerate bad data: a bad article field is skipped, and a bad language
 * list yields an empty array.
 */
package com.uservoice.uservoicesdk.ekm;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KBFields {
    private static final String TAG = KBFields.class.getSimpleName();

    /**
     * The key of the payload in each response parsed by the EKMApi classes here; its value is an
     * array, an object or a string depending on the request.
     */
    public static final String DATA = "DATA";
    public static final String IS_CACHED_DATA = "CachedData";

    public static final String LANGUAGE_CODES = "LanguageCode";

    public static final String ID = "FId";
    public static final String ASUS_KB_NO = "UAsusKbNo";
    public static final String NAME = "FName"; //ARTICLE TITLE
    public static final String PROBLEM = "FProblem";
    public static final String CONTENT = "FContent";
    public static final String START_DATE = "FStartDate"; //ARTICLE CREATE DATE
    public static final String END_DATE = "FEndDate";
    public static final String PUBLIC_TO_APP = "FPublicToApp";
    public static final String APP_CATALOG = "FAppCatalog";
    public static final String DISPLAY_IN_NEWS = "FDisplayInNews";
    public static final String DISPLAY_IN_TOP_FAQ = "FDisplayInTopFAQ";
    public static final String LANGUAGE = "FLanguage";
    public static final String CREATE_TIME = "FCreateTime";
    public static final String UPDATE_TIME = "FUpdateTime";
    public static final String STATUS = "FStatus";
    public static final String PRIORITY01 = "FPriority01";
    public static final String PRIORITY02 = "FPriority02";
    public static final String PRIORITY03 = "FPriority03";

    /**
     * Lists exactly the keys extractArticleFields reads, in the order it applies them; a new
     * constant needs a matching case in that switch, or it is ignored without error.
     */
    public enum ArticleFields {
        ASUS_KB_NO,
        APP_CATALOG,
        NAME,
        START_DATE,
        UPDATE_TIME,
        CONTENT,
        LANGUAGE,
        PRIORITY01,
        PRIORITY02,
        PRIORITY03
    }

    /**
     * Fills artice when it is given, otherwise a new Article, and returns it. Each field is read
     * in its own try, so a missing key or bad value leaves that property as it was while the rest
     * are still copied. jsonKB must not be null, because the resulting NullPointerException is not
     * caught.
     */
    public static Article extractArticleFields(JSONObject jsonKB, Article artice) {
        // Both formatters are built on each call and use the device's default time zone.
        // parse(String) need not consume the whole text, so this pattern also accepts a start date
        // with a fractional second and ignores the fraction.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); //Convert "2014-12-15T00:00:00" to Java Data
        SimpleDateFormat miliSecPattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S"); //Convert "2014-12-15T00:00:00.123" to Java Data
        Article jsonArticle = artice;

        if(jsonArticle == null) {
            jsonArticle = new Article();
        }

        for(KBFields.ArticleFields field : KBFields.ArticleFields.values()) {
            try {
                switch (field) {
                    case ASUS_KB_NO:
                        jsonArticle.setId(jsonKB.getString(KBFields.ASUS_KB_NO));
                        break;

                    case APP_CATALOG: {
                            String appCatalog = jsonKB.getString(KBFields.APP_CATALOG);
                            Topic topic = new Topic();
                            topic.setName(appCatalog);
                            jsonArticle.setTopic(topic);
                        }
                        break;

                    case NAME:
                        jsonArticle.setTitle(jsonKB.getString(KBFields.NAME));
                        break;

                    case START_DATE: {
                            Date startDate = simpleDateFormat.parse(jsonKB.getString(KBFields.START_DATE));
                            java.sql.Date sqlDate = new java.sql.Date(startDate.getTime());
                            jsonArticle.setCreatedAt(sqlDate);
                        }
                        break;

                    case UPDATE_TIME: {
                            // This pattern requires the fractional part, so a value such as
                            // "2014-12-15T00:00:00" without it throws ParseException and updatedAt
                            // is left unset.
                            Date updateTime = miliSecPattern.parse(jsonKB.getString(KBFields.UPDATE_TIME));
                            java.sql.Date sqlDate = new java.sql.Date(updateTime.getTime());
                            jsonArticle.setUpdatedAt(sqlDate);
                        }
                        break;

                    case CONTENT: {
                            String htmlContent = jsonKB.getString(KBFields.CONTENT);
                            jsonArticle.setAnswerHTML(htmlContent);
                            // The same HTML string is stored both as the answer HTML and as the
                            // plain answer; no tags are stripped here.
                            jsonArticle.setAnswer(htmlContent);
                        }
                        break;

                    case LANGUAGE:
                        jsonArticle.setLanguageCode(jsonKB.getString(KBFields.LANGUAGE));
                        break;

                    case PRIORITY01:
                        // getInt also accepts a numeric string such as "3"; a non-numeric value
                        // throws JSONException and the priority is left unset.
                        jsonArticle.setCatalogPriority(jsonKB.getInt(KBFields.PRIORITY01));
                        break;

                    case PRIORITY02:
                        jsonArticle.setNewsPriority(jsonKB.getInt(KBFields.PRIORITY02));
                        break;

                    case PRIORITY03:
                        jsonArticle.setTopFAQPriority(jsonKB.getInt(KBFields.PRIORITY03));
                        break;
                }
            } catch (ParseException | JSONException e) {
                // a missing or malformed field is skipped
            }
        }

        return jsonArticle;
    }

    /**
     * Returns the LanguageCode array as strings, and never null from this code: a missing key, a
     * non-array value or a failing element all give an empty array. dataJSON must not be null,
     * since only JSONException is caught.
     */
    public static String[] extractSupportedLanguages(JSONObject dataJSON) {
        String[] languages = new String[0];
        try {
            JSONArray languagesArray = dataJSON.getJSONArray(KBFields.LANGUAGE_CODES);
            int length = languagesArray.length();
            if(length > 0) {
                languages = new String[length];
                for(int i=0; i<length; ++i) {
                    languages[i] = languagesArray.getString(i);
                }
            } else {
                LogUtils.d(KBFields.TAG, "Empty language codes!");
            }
        } catch (JSONException e) {
            LogUtils.w(KBFields.TAG, e.toString());
            // Replaces any partly filled array, so the caller gets either every code or none.
            languages = new String[0];
        }

        return languages;
    }
}
