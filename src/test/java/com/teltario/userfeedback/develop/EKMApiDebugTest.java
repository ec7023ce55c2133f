/*
 * Tests the debug screen that queries the knowledge-base list address and prints the answer,
 * against the replacement server. Each test opens the screen and waits for the status text to end
 * with the success or failure message before it reads the output. One test edits a parameter
 * through the screen's dialog, then checks that the value lands in the default shared preferences
 * and that the next answer is narrowed. Before each test the KBListQueryParameters singleton is
 * cleared, so it reloads from the preferences.
 */
package com.teltario.userfeedback.develop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.stubserver.ReplacementServerTest;
import com.teltario.userfeedback.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EKMApiDebugTest extends ReplacementServerTest {

    @Before
    public void newListParameters() throws Exception {
        // one set of list parameters a process, read from the preferences when made
        reset(KBListQueryParameters.class, "mInstance", null);
    }

    private EKMApiDebugActivity debugPage() {
        return Robolectric.buildActivity(EKMApiDebugActivity.class).setup().get();
    }

    private static String text(EKMApiDebugActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void listAddressAnswersWithItsPrettyJson() {
        EKMApiDebugActivity page = debugPage();
        awaitUntil(() -> text(page, R.id.rest_api_server_status).endsWith("Server connection ok!"));
        String output = text(page, R.id.rest_api_output);
        // The output is pretty-printed with a two-space indent, so the DATA key starts a line with
        // two spaces in front of it.
        assertTrue(output.contains("\n  \"DATA\": ["));
        assertTrue(output.contains("Move files to a computer"));
        assertTrue(output.contains("Take a selfie with the timer"));
    }

    @Test
    public void changedParameterIsStoredAndNarrowsTheNextAnswer() {
        EKMApiDebugActivity page = debugPage();
        awaitUntil(() -> text(page, R.id.rest_api_server_status).endsWith("Server connection ok!"));

        page.findViewById(R.id.rest_api_change_parameters).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog holds one EditText per parameter, with the parameter name as its hint. The
        // loop changes only the App_Catalog field, which it finds by matching that hint.
        LinearLayout fields = dialog.findViewById(R.id.rest_api_parameters_container);
        for (int i = 0; i < fields.getChildCount(); i++) {
            EditText field = (EditText) fields.getChildAt(i);
            if ("App_Catalog".equals(field.getHint().toString())) {
                field.setText("CSC-Pairing&USB");
            }
        }
        // The positive button stores the values and queries again. idle runs the posted work
        // before the stored preference is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("CSC-Pairing&USB", PreferenceManager.getDefaultSharedPreferences(context).getString("App_Catalog", null));
        // the first answer already lists every catalog: wait for the narrowed one itself
        awaitUntil(() -> !text(page, R.id.rest_api_output).contains("Take a selfie with the timer"));
        assertTrue(text(page, R.id.rest_api_output).contains("Charge over USB-C"));
    }

    @Test
    public void addressThatDoesNotAnswerShowsTheFailure() {
        // With the server stopped before the screen opens, the status shows the failure text
        // instead of the success text.
        server.stop();
        EKMApiDebugActivity page = debugPage();
        awaitUntil(() -> text(page, R.id.rest_api_server_status).endsWith("Server connection failed!"));
    }
}
