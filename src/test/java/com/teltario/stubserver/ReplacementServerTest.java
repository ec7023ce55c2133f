/*
 * Base class for Robolectric tests that run against a local replacement server. Before each test
 * it starts a server from stubs/server-data.json and rewrites the static address fields of the app
 * and its libraries to that server's url(). It then clears static singletons by reflection and
 * initialises UserVoice on the test's application. After each test it drains the serial AsyncTask
 * executor and only then stops the server. Subclasses read and edit the server's data and use the
 * Result collector and the polling helpers awaitUntil, idle, row and text, all of which drive
 * Robolectric's main looper.
 */
package com.teltario.stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.logtoolservice.RedmineServer;
import com.teltario.push.PushManager;
import com.teltario.push.backend.AsusMessageBackend;
import com.teltario.push.config.PushClient;
import com.teltario.push.parse.ParseClient;
import com.teltario.push.util.ContainerHolderSingleton;
import com.teltario.push.util.GcmUtil;
import com.teltario.push.util.RegisterFieldsUtil;
import com.teltario.userfeedback.widget.TranslatorPreference;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.EKMApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenCareApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenUIApiConfig;
import com.uservoice.uservoicesdk.ekm.SupportedLanguages;
import com.uservoice.uservoicesdk.fragment.IndexSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Starts the replacement server for each test and points the code's address settings at it.
 */
public abstract class ReplacementServerTest {

    /**
     * Created anew in startServer for each test; subclasses edit its data to shape later answers
     * and read it to check what the app sent.
     */
    protected ReplacementServer server;
    protected Application context;

    @Before
    public void startServer() throws Exception {
        // Started first so that pointSettingsAt can read its url(); each test constructs its own
        // instance from the same resource.
        server = new ReplacementServer("stubs/server-data.json").start();
        pointSettingsAt(server);
        // the app's singletons start anew with each test, as in a new process
        reset(PushManager.class, "instance", null);
        reset(PushClient.class, "instance", null);
        // The container holder is cleared through its own setter rather than by reflection.
        ContainerHolderSingleton.setContainerHolder(null);
        reset(GcmUtil.class, "sInstance", null);
        reset(SupportedLanguages.class, "mInstance", null);
        // This field gets an empty array where the others get null, so readers of the language
        // list see zero entries rather than null.
        reset(SupportedLanguages.class, "mSupportedLanguages", new String[0]);
        reset(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        reset(UserVoice.class, "sClientConfig", null);
        // Restored each time because a test may change it and nothing else here sets it back.
        UserVoice.setShouldShowErrorDialog(true);
        context = RuntimeEnvironment.getApplication();
        // Runs last, after the addresses are set and the client config is cleared, so init works
        // on this test's state and application context.
        UserVoice.init(new Config(), context);
    }

    /** The code's address settings, pointed at the replacement server. */
    public static void pointSettingsAt(ReplacementServer server) {
        // Each assignment writes a public static field, so the address holds for the whole process
        // until the next call; DeepLinkTest overwrites one of them mid-test to cut off that
        // backend.
        UserVoiceZenUIApiConfig.API_URL = server.url();
        UserVoiceZenCareApiConfig.API_URL = server.url();
        // Shared prefix of the knowledge-base endpoints, so the list call goes to
        // <url>/AmaxAPI/api/kb_getlist.
        String kb = server.url() + "/AmaxAPI/api/";
        EKMApiConfig.GET_KB_LIST_API_URL = kb + "kb_getlist";
        EKMApiConfig.GET_KB_DETAIL_API_URL = kb + "kb_getdetail";
        EKMApiConfig.RATE_KB_API_URL = kb + "kb_rating";
        EKMApiConfig.GET_LANGUAGES_API_URL = kb + "KB_QueryLanguageCode";
        EKMApiConfig.GET_KEYWORDS_API_URL = kb + "kb_getkeywordlist";
        ParseClient.INSTALLATIONS_URL = server.url() + "/1/installations";
        ParseClient.APP_OPENED_URL = server.url() + "/1/events/AppOpened";
        ParseClient.COUNTRY_URL = server.url() + "/json";
        RegisterFieldsUtil.AMAX_CDN_URL = server.url() + "/Rel/App/PushSDK/cy/com.teltario.push";
        AsusMessageBackend.BACKEND_URL = server.url() + "/push/api/v1";
        RedmineServer.SERVER_URL = server.url() + "/redmine/api";
        IndexSearchFragment.INDEX_SEARCH_API_URL = server.url();
        com.teltario.userfeedback.api.ai.Config.API_AI_URL = server.url() + "/v1/";
        TranslatorPreference.normalWebsite = server.url() + "/pub/LiveUpdate/Services/Rel/App/Support";
        // The test address is made the same as the normal one, so either mode of the preference
        // reaches the server.
        TranslatorPreference.testWebsite = TranslatorPreference.normalWebsite;
        // No credentials go to the replacement server: key and secret are empty and the token is
        // null.
        UserVoiceApiConfig.KEY = "";
        UserVoiceApiConfig.SECRET = "";
        UserVoiceApiConfig.TOKEN = null;
        UserVoice.setDefaultErrorHandler(null);
    }

    @After
    public void stopServer() {
        // what the test left running in the background ends against its own server, not the next test's
        CountDownLatch drained = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so countDown runs only
        // after every task queued before it has finished; meanwhile awaitUntil idles the main
        // looper so those tasks can post their results.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        awaitUntil(() -> drained.getCount() == 0);
        server.stop();
    }

    /**
     * Writes a static field of the given class by reflection, private or not. getDeclaredField
     * searches only that class, not its superclasses, and a wrong name throws
     * NoSuchFieldException, failing the setup. The null receiver in set works only for static
     * fields.
     */
    protected static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Collects what a service hands its callback; the network answers carry a reason, the cache's none. */
    public static class Result<T> implements Callback<T> {
        /**
         * Answers are kept in arrival order; await returns only the first network one.
         */
        public final List<T> network = new ArrayList<>();
        public final List<T> cache = new ArrayList<>();
        /**
         * Holds only the latest failure; a second failure replaces the first.
         */
        public RetrofitError error;

        /**
         * Sorts each answer by Response.getReason(): a null or empty reason goes to cache and
         * anything else to network, so a reply with reason OK lands in network.
         */
        @Override
        public void success(T t, Response response) {
            (response.getReason() == null || response.getReason().isEmpty() ? cache : network).add(t);
        }

        @Override
        public void failure(RetrofitError error) {
            this.error = error;
        }

        /** Runs the main looper until the network answer (or a failure) arrives. */
        public T await() {
            // Stops on the first network answer or on any failure; cache answers alone keep it
            // waiting until the 10-second limit fails the test.
            awaitUntil(() -> !network.isEmpty() || error != null);
            // Gives null after a failure with no network answer, so callers check error to learn
            // why.
            return network.isEmpty() ? null : network.get(0);
        }
    }

    /**
     * Polls done: each round runs the main looper's pending tasks and then sleeps 5 ms so
     * background threads can progress. The deadline is 10000 ms after the call, and the final
     * assert evaluates done once more, so a condition met on the last round still passes.
     */
    protected static void awaitUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /**
     * Runs only the main-looper tasks already due; unlike awaitUntil it does not wait for
     * background work.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row at the position, once it is laid out. */
    protected static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only for laid-out positions, so each poll measures the
        // list at exactly 1080 by 5000 pixels and lays it out again, picking up rows the adapter
        // gained since the last poll. A position whose row falls below the 5000-pixel height never
        // gets a holder, and the wait fails after 10 seconds.
        awaitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Looked up again after the wait, which has already shown it to be non-null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        // The id must name a TextView inside the row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
