/*
 * Robolectric tests for the app's preference screens: settings, the language picker, the help-us
 * list and the about page, run against the inherited replacement server and context. Each test
 * starts a screen, clicks list positions through the ListView shadow, and checks shared
 * preferences, started activities or services, and the new-badge visibility. It reads rows through
 * row, which lays the list out so that its children exist. The set-up raises
 * TranslatorPreference.NeedDownload before each test, so every about screen checks the server for
 * credits again. credits reads the WebView's last loaded URL once one has been set.
 */
package com.teltario.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.teltario.push.PushManager;
import com.teltario.push.messagemgr.bean.Message.MessageType;
import com.teltario.push.service.RegistrationIntentService;
import com.teltario.push.util.SharedPreferencesUtil;
import com.teltario.stubserver.ReplacementServerTest;
import com.teltario.userfeedback.widget.TranslatorPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest extends ReplacementServerTest {

    /**
     * The screens' own preference file, where they record the read-language flag and the picked
     * locale; the tests read it directly.
     */
    private SharedPreferences prefs;

    @Before
    public void translatorsOnTheReplacementServer() {
        // The name must match the one the screens use: another name opens an empty file, and every
        // assertion on prefs would read its default.
        prefs = context.getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE);
        // the credits are checked once a process
        TranslatorPreference.NeedDownload = true;
    }

    /**
     * setup() takes the activity through create, start and resume, so the preference list is
     * filled before a test reads it.
     */
    private static <T extends PreferenceActivity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The list's row at this position, as the screen lays it out. */
    private static View row(ListView list, int position) {
        // Measuring with EXACTLY specs and laying out at 1080×1920 gives the list a real size, so
        // it creates child views for the rows it can show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getChildAt indexes only the children on screen, so the adapter position is shifted by
        // the first visible one; for example, position 4 with first visible 2 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void settingsShowTheLanguageAndKeepThePushSwitches() {
        SettingsActivity settings = start(SettingsActivity.class);
        ListView list = settings.getListView();
        // Row 0 is the language row: while no language has been picked, its summary is the
        // use_system string in brackets followed by the system locale's display name.
        assertEquals("[" + settings.getString(R.string.use_system) + "] English (United States)",
                text(row(list, 0), R.id.summary));

        // Position 4 turns off only the tip type, and the event type stays on. Position 2 is the
        // overall push switch, and turning it off also disables the dependent push_opt4 row.
        shadowOf(list).performItemClick(4);
        assertFalse(PushManager.getInstance(context).isMessageTypeEnabled(MessageType.TIP));
        assertTrue(PushManager.getInstance(context).isMessageTypeEnabled(MessageType.EVENT));
        shadowOf(list).performItemClick(2);
        assertFalse(PushManager.getInstance(context).isPushEnabled());
        assertFalse(settings.findPreference("push_opt4").isEnabled());

        // Tapping the language row records that it was read, hides its new badge, and starts the
        // locale picker. The row is laid out again so the badge's new state is read.
        shadowOf(list).performItemClick(0);
        assertTrue(prefs.getBoolean("read_language_setting", false));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.version_badge).getVisibility());
        assertEquals(LocalePickerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedLanguageIsStoredAndRegistersPushWithIt() {
        LocalePickerActivity picker = Robolectric.buildActivity(LocalePickerActivity.class).setup().get();
        ListView list = picker.getListView();
        int french = -1;
        // Scans the whole adapter for the France entry and keeps the last match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LocaleInfo) list.getAdapter().getItem(i)).getLocale().equals(Locale.FRANCE)) {
                french = i;
            }
        }
        // The first entry stands for the system language; the second picker below taps it to
        // return to the system setting.
        assertTrue(((LocaleInfo) list.getAdapter().getItem(0)).isSystemDefault());
        shadowOf(list).performItemClick(french);

        // The locale is stored as language, country and variant joined by colons, so fr, FR and an
        // empty variant give "fr:FR:".
        assertEquals("fr:FR:", prefs.getString("locale_language_country_variant", null));
        assertFalse(prefs.getBoolean("locale_use_system", true));
        assertTrue(picker.isFinishing());
        // Picking a language starts the registration service with the register action, and the
        // language saved for push uses an underscore form, "fr_FR".
        Intent registration = shadowOf(context).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        assertEquals("register", registration.getAction());
        assertEquals("fr_FR", SharedPreferencesUtil.getLanguage(context));

        // A fresh picker: tapping the system entry stores an empty locale string and sets the
        // use-system flag back to true.
        LocalePickerActivity again = Robolectric.buildActivity(LocalePickerActivity.class).setup().get();
        shadowOf(again.getListView()).performItemClick(0);
        assertEquals("", prefs.getString("locale_language_country_variant", null));
        assertTrue(prefs.getBoolean("locale_use_system", false));
    }

    @Test
    public void helpUsRowsAreNewUntilClickedAndOpenTheirPage() {
        HelpUsActivity helpUs = start(HelpUsActivity.class);
        ListView list = helpUs.getListView();
        // Every row starts with its new badge showing. Tapping row 0 opens a VIEW intent for its
        // page and hides only that row's badge, while row 1 keeps its badge.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.version_badge).getVisibility());

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(helpUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().contains("crowdin"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.version_badge).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.version_badge).getVisibility());
    }

    private String credits(AboutActivity about) {
        // Row 1 of the about list holds the credits WebView. Its URL is set only after the
        // download or the fallback finishes, so the wait comes before the read.
        WebView credits = row(about.getListView(), 1).findViewById(R.id.asus_version_webview);
        awaitUntil(() -> shadowOf(credits).getLastLoadedUrl() != null);
        return shadowOf(credits).getLastLoadedUrl();
    }

    @Test
    public void aboutShowsTheVersionAndTheNewestCredits() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("Version 1.0", text(row(about.getListView(), 0), R.id.summary));
        // Downloaded credits are saved as contributor.html in the files directory and shown
        // through a file URL, and the server's update stamp is stored in Update_Time.
        File downloaded = new File(context.getFilesDir(), "contributor.html");
        assertEquals("file://" + downloaded.getPath(), credits(about));
        assertTrue(new String(Files.readAllBytes(downloaded.toPath())).contains("Translators: Ana"));
        assertEquals(20261201, context.getSharedPreferences("Update_Time", 0).getInt("Last_Update", 0));

        // the stored credits are as new as the server's: they are shown without a download
        Files.write(downloaded.toPath(), "<p>kept</p>".getBytes());
        // Raising the flag again makes the second about screen ask the server. Because the stored
        // stamp already matches, the locally rewritten file is shown unchanged.
        TranslatorPreference.NeedDownload = true;
        assertEquals("file://" + downloaded.getPath(), credits(start(AboutActivity.class)));
        assertEquals("<p>kept</p>", new String(Files.readAllBytes(downloaded.toPath())));
    }

    @Test
    public void aboutShowsTheAssetCreditsWhenTheServerDoesNotAnswer() {
        // With the server stopped, the credits fall back to the HTML bundled in the assets.
        server.stop();
        assertEquals(TranslatorPreference.AssetContributorHtml, credits(start(AboutActivity.class)));
    }
}
