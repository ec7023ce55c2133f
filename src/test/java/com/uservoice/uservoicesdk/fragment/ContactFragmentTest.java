/*
 * Drives the contact form of PortalActivity under Robolectric against a stub server, then reads
 * the server's stored data to see what the form sent. Every test opens the activity through open,
 * which waits for the submit button because the form only appears after asynchronous loading. The
 * type and submit helpers fill fields and click the button, and tickets reads back what the server
 * recorded. The tests check prefilled text and custom fields, a config that arrives late, a full
 * submission, refused input, and an image attachment picked through a content chooser.
 */
package com.uservoice.uservoicesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.stubserver.ReplacementServerTest;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.activity.PortalActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalActivityTest.SearchableShadow.class)
public class ContactFragmentTest extends ReplacementServerTest {

    /**
     * Building with setup() runs the activity through create, start and resume, but the form is
     * added later, so the method waits until the submit button exists. Tests that use the returned
     * activity before that would find no fields.
     */
    private PortalActivity open(Intent intent) {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
        awaitUntil(() -> portal.findViewById(R.id.submit_button) != null);
        return portal;
    }

    /**
     * Opens the contact screen with no extras, so the message and custom fields start empty.
     */
    private PortalActivity openForm() {
        return open(new Intent(context, PortalActivity.class).setType(PortalActivity.CONTACTS_US));
    }

    /**
     * Focus is requested before the text is set, so the input reaches the field the way a user's
     * typing would. The custom-field test depends on this for a value that still has focus when
     * the form is submitted.
     */
    private static void type(Activity portal, int id, String text) {
        EditText field = portal.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * idle() is called after the click so that validation dialogs and queued work have run before
     * the test makes its assertions.
     */
    private static void submit(Activity portal) {
        portal.findViewById(R.id.submit_button).performClick();
        idle();
    }

    /**
     * Returns an empty array while the server has no "tickets" entry, so a check for zero
     * submissions works before anything has been posted.
     */
    private JsonArray tickets() {
        JsonObject userVoice = server.data.getAsJsonObject("uservoice");
        return userVoice.has("tickets") ? userVoice.getAsJsonArray("tickets") : new JsonArray();
    }

    @Test
    public void launchContactUsOpensTheFormWithTheFieldsAndTheMessage() {
        // The launch call starts the activity through the context. The intent it started is picked
        // up from the shadow and opened, which tests the same path a host app takes.
        UserVoice.launchContactUs(UserVoice.getConfig(), "The answer about the camera did not help");
        PortalActivity portal = open(shadowOf(context).getNextStartedActivity());

        // The text passed to launchContactUs arrives as the body of the message field.
        assertEquals("The answer about the camera did not help",
                ((EditText) portal.findViewById(R.id.contact_text)).getText().toString());
        ViewGroup fields = portal.findViewById(R.id.custom_feild_area);
        // The server's configuration yields two custom fields: a select field first and a text
        // field headed "Device model" second.
        assertEquals(2, fields.getChildCount());
        assertEquals(3, ((Spinner) fields.getChildAt(0).findViewById(R.id.uv_select_field)).getCount());
        assertEquals("Device model",
                ((TextView) fields.getChildAt(1).findViewById(R.id.uv_header_text)).getText().toString());
    }

    @Test
    public void configThatComesWhileTheScreenIsNotStartedOpensTheFormAtStart() {
        // Only create() runs here, so the client config can arrive while the activity is created
        // but not yet started.
        ActivityController<PortalActivity> portal = Robolectric.buildActivity(PortalActivity.class,
                new Intent(context, PortalActivity.class).setType(PortalActivity.CONTACTS_US)).create();
        awaitUntil(() -> UserVoice.getClientConfig() != null);
        // The remaining lifecycle steps run after the config exists, and the form still has to
        // appear.
        portal.start().resume().visible();
        awaitUntil(() -> portal.get().findViewById(R.id.submit_button) != null);
        // The latest dialog must already be dismissed once the form is up, so a dialog shown
        // during the wait is not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void submitSendsBothCustomFieldsThenClosesTheForm() {
        PortalActivity portal = open(new Intent(context, PortalActivity.class).setType(PortalActivity.CONTACTS_US)
                .putExtra(ContactFragment.DEFAULT_SELECT_CATAGORY_INDEX, 1));
        type(portal, R.id.email_address, "me@example.com");
        type(portal, R.id.name, "Me");
        type(portal, R.id.contact_text, "Add a dark theme");
        ViewGroup fields = portal.findViewById(R.id.custom_feild_area);
        // typed last and submitted while it still has the focus
        EditText model = fields.getChildAt(1).findViewById(R.id.uv_text_field);
        model.requestFocus();
        model.setText("Z1");
        // submit runs while the model field still holds focus, so its value has to be taken
        // without a focus change.
        submit(portal);

        // The activity finishes after a successful post, so the test waits for that before reading
        // the stored submission.
        awaitUntil(portal::isFinishing);
        JsonObject ticket = tickets().get(0).getAsJsonObject();
        assertEquals("Add a dark theme", ticket.get("message").getAsString());
        assertEquals("Suggestion", ticket.getAsJsonObject("custom_field_values").get("Feedback type").getAsString());
        assertEquals("Z1", ticket.getAsJsonObject("custom_field_values").get("Device model").getAsString());
        assertEquals(portal.getString(R.string.uf_sdk_msg_ticket_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyMessageOrMalformedEmailIsRefusedAndNothingSent() {
        PortalActivity portal = openForm();
        type(portal, R.id.email_address, "me@example.com");
        // The email is valid but the message is empty, so the custom-fields validation alert
        // appears.
        submit(portal);
        assertEquals(portal.getString(R.string.uv_msg_custom_fields_validation),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // "me@example" has no domain suffix. With a message now present, the bad-format alert is
        // shown instead.
        type(portal, R.id.email_address, "me@example");
        type(portal, R.id.contact_text, "It crashes");
        submit(portal);
        assertEquals(portal.getString(R.string.uv_msg_bad_email_format),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Both refusals keep the activity open and leave the server with no submissions.
        assertFalse(portal.isFinishing());
        assertEquals(0, tickets().size());
    }

    @Test
    public void attachedImageIsSentWithItsContentType() throws Exception {
        // Read permission is granted first so that the picked file URI can be read when the
        // attachment is added.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = File.createTempFile("screen", ".png");
        // The bytes are written to the temp file and later compared, Base64-encoded, with the
        // attachment data.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        Files.write(image.toPath(), png);
        PortalActivity portal = openForm();
        // The attach menu item starts an ACTION_GET_CONTENT picker for a result. The picked file's
        // URI is fed back as if the user had chosen it.
        shadowOf(portal).clickMenuItem(R.id.uv_action_attact);
        Intent pick = shadowOf(portal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(portal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        type(portal, R.id.email_address, "me@example.com");
        type(portal, R.id.contact_text, "See the screen");
        submit(portal);

        // There is no finishing wait here, so the test polls until exactly one submission is
        // stored.
        awaitUntil(() -> tickets().size() == 1);
        JsonObject attachment = tickets().get(0).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals(image.getName(), attachment.get("name").getAsString());
        assertEquals("image/png", attachment.get("content_type").getAsString());
        // The stored data must equal Base64.DEFAULT encoding of the file's bytes, so the file
        // content is sent unchanged.
        assertEquals(Base64.encodeToString(png, Base64.DEFAULT), attachment.get("data").getAsString());
    }
}
