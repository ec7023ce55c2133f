/*
 * Fetches one topic by id and unwraps it from the response's "topic" key into a Topic bean. The
 * call goes through a lazily built TopicApi client, and failures are forwarded unchanged.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.TopicApi;
import com.uservoice.uservoicesdk.bean.Topic;

import retrofit.Callback;
import retrofit.RetrofitError;

public class TopicService extends BaseService{

	private TopicApi topicApi;
	private TopicApi chcheTopicApi;

	public TopicService(Context context) {
		super(context);
	}

	public void getTopicById(int id, final Callback<Topic> callback) {
		// The raw JsonElement is requested so the "topic" wrapper can be removed here. A plain
		// Gson with no date format does the parsing.
		getService().getTopicById(id, new Callback<JsonElement>() {
			@Override
			public void success(JsonElement jsonElement, retrofit.client.Response response) {
				Gson gson = new Gson();
				callback.success(gson.fromJson(jsonElement.getAsJsonObject().get("topic"), Topic.class), response);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(error);
			}
		});
	}

	/**
	 * Created once with the shared error handler and reused for later lookups.
	 */
	private TopicApi getService() {
		if (topicApi == null) {
			topicApi = ServiceGenerator.createService(getContext(), false, TopicApi.class, getErrorHandler());
		}
		return topicApi;
	}

}
