/*
 * Flattens a new ticket's extras into one form-parameter map and sends it with the email, name and
 * message through a lazily built TicketApi client. Attachments become indexed name, data and
 * content-type entries. Custom fields from the global config are added first and the per-call ones
 * after them.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.TicketApi;
import com.uservoice.uservoicesdk.bean.LocalAttachment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;

public class TicketService extends BaseService {

	private TicketApi ticketApi;

	public TicketService(Context context) {
		super(context);
	}

	public void createTicket(final String email, final String name, final String message, List<LocalAttachment> attachments, final Map<String, String> customFields, final Callback<JsonElement> callback) {

		// The map is built even when there are no attachments or fields, so createTicket always
		// gets a non-null params argument.
		Map<String, String> params = new HashMap<>();
		if (attachments != null && attachments.size() > 0) {
			LocalAttachment attachment;
			// The list index becomes the bracketed key index. Two attachments yield six entries,
			// from ticket[attachments][0][name] to ticket[attachments][1][content_type].
			for (int i = 0; i < attachments.size(); i++)
			{
				attachment = attachments.get(i);

				params.put(String.format("ticket[attachments][%d][name]", i), attachment.getFileName());
				params.put(String.format("ticket[attachments][%d][data]", i), attachment.getData());
				params.put(String.format("ticket[attachments][%d][content_type]", i), attachment.getContentType());
			}
		}

		// Config fields go in before the per-call fields. When both use the same key, the per-call
		// value overwrites the config value.
		putCustomFeildToPost(params);

		if (customFields != null) for (Map.Entry<String, String> entry : customFields.entrySet())
			params.put(String.format("ticket[custom_field_values][%s]", entry.getKey()), entry.getValue());

		getService().createTicket(email, name, message, params, callback);
	}

	private TicketApi getService() {
		if (ticketApi == null) {
			ticketApi = ServiceGenerator.createService(getContext(), false, TicketApi.class, getErrorHandler());
		}
		return ticketApi;
	}

	/**
	 * Skips the step when the config has no custom-field map, and writes each config entry under a
	 * ticket[custom_field_values][key] parameter.
	 */
	private void putCustomFeildToPost(Map<String, String> params) {
		if (UserVoice.getConfig().getCustomFields() != null)
			for(Map.Entry<String, String> field : UserVoice.getConfig().getCustomFields().entrySet()) {
				params.put(String.format("ticket[custom_field_values][%s]", field.getKey()), field.getValue());
			}
	}
}
