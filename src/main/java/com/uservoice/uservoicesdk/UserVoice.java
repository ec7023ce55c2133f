package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.encourageus.RecommandDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.ErrorHandler;

public class UserVoice {

    public static boolean IS_DEBUG_SERVER_USED = false;

    private static final String VERSION = "1.0";
    private static final String READ_ARTICLES = "uf_sdk_read_articles";

    private static Config sConfig;
    private static ClientConfig sClientConfig;
    private static Context sContext;
    private static ErrorHandler sDefaultErrorHandler;
    private static boolean sShouldShowErrorDialog = true;
    private static final List<ClientConfigUpdateCallback> sClientConfigUpdateCallbacks =
            new ArrayList<ClientConfigUpdateCallback>();

    public enum ArticleType {
        FAQ, NEWS
    }

    /**
     * Gets the client config once it is loaded; null when loading failed.
     */
    public interface ClientConfigUpdateCallback {
        void callback(ClientConfig config);
    }

    public static void init(Config config, Context context) {
        sConfig = config;
        sContext = context.getApplicationContext();
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isDevelopModeEnabled() {
        return IS_DEBUG_SERVER_USED;
    }

    public static ClientConfig getClientConfig() {
        return sClientConfig;
    }

    public static void setClientConfig(ClientConfig clientConfig) {
        sClientConfig = clientConfig;
        for (ClientConfigUpdateCallback callback : new ArrayList<ClientConfigUpdateCallback>(sClientConfigUpdateCallbacks)) {
            callback.callback(clientConfig);
        }
    }

    public static void registerClientConfigUpdateCallback(ClientConfigUpdateCallback callback) {
        sClientConfigUpdateCallbacks.add(callback);
    }

    public static void unregisterClientConfigUpdateCallback(ClientConfigUpdateCallback callback) {
        sClientConfigUpdateCallbacks.remove(callback);
    }

    public static void setDefaultErrorHandler(ErrorHandler errorHandler) {
        sDefaultErrorHandler = errorHandler;
    }

    public static ErrorHandler getDefaultErrorHandler() {
        return sDefaultErrorHandler;
    }

    public static boolean shouldShowErrorDialog() {
        return sShouldShowErrorDialog;
    }

    public static void setShouldShowErrorDialog(boolean show) {
        sShouldShowErrorDialog = show;
    }

    public static void markArticleRead(Context context, String topicName, String articleId, boolean read) {
        getReadArticles(context).edit().putBoolean(topicName + "_" + articleId, read).apply();
    }

    public static boolean isArticleRead(Context context, String topicName, String articleId) {
        return getReadArticles(context).getBoolean(topicName + "_" + articleId, false);
    }

    private static SharedPreferences getReadArticles(Context context) {
        return context.getSharedPreferences(READ_ARTICLES, Context.MODE_PRIVATE);
    }

    public static void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Config.class.getName(), sConfig);
        outState.putParcelable(ClientConfig.class.getName(), sClientConfig);
    }

    public static void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            init((Config) savedInstanceState.getSerializable(Config.class.getName()), activity);
            sClientConfig = savedInstanceState.getParcelable(ClientConfig.class.getName());
        }
    }

    /**
     * Opens one article: backend 0 is the ZenUI (and news) site, 1 the ZenCare site, 2 the knowledge base.
     */
    public static void launchArticle(Context context, int backendId, int articleId) {
        context.startActivity(portalIntent(context, PortalActivity.ARTICLE)
                .putExtra("backend_id", backendId).putExtra("article_id", articleId));
    }

    public static void launchCrossSearch(Context context) {
        context.startActivity(portalIntent(context, PortalActivity.CROSS_SEARCH));
    }

    public static void launchCrossSearch(Context context, int backendId) {
        launchCrossSearch(context);
    }

    /**
     * Opens the cross search with this config and runs the query in it.
     */
    public static void launchCrossSearch(Config config, String query) {
        init(config, sContext);
        sContext.startActivity(portalIntent(sContext, PortalActivity.CROSS_SEARCH)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /**
     * Opens the ticket form with this config, its text box holding the message.
     */
    public static void launchContactUs(Config config, String message) {
        init(config, sContext);
        sContext.startActivity(portalIntent(sContext, PortalActivity.CONTACTS_US).putExtra(Intent.EXTRA_TEXT, message));
    }

    /**
     * The "rate us" dialog for the package; its "rate now" tells the calling screen (OnRatedListener).
     */
    public static void showEncourageUsDialog(Context context, FragmentManager manager, String packageName) {
        RecommandDialogFragment.newInstance(packageName, true, false, false).show(manager, RecommandDialogFragment.class.getName());
    }

    /**
     * The portal's intent for a screen type; a context that is no activity starts it in a new task.
     */
    public static Intent portalIntent(Context context, String type) {
        Intent intent = new Intent(context, PortalActivity.class).setType(type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
