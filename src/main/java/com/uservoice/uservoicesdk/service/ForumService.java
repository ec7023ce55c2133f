/*
 * Wraps the forum and user REST clients so that forum, suggestion and comment requests can run
 * under a logged-in user when one is known. The login path first tries a token cached for the
 * email and name. Failing that, and given a non-empty email, it fetches a request token and then
 * finds or creates the user over the web. On success LoginSuccess stores the token and replaces
 * the shared forumApi field with a client bound to it, so any request made afterwards uses that
 * client. Write operations therefore issue their request inside the login callback, which runs on
 * every outcome.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.uservoice.uservoicesdk.api.ForumApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.UserApi;
import com.uservoice.uservoicesdk.bean.BaseModel;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import retrofit.Callback;
import retrofit.RetrofitError;

public class ForumService extends BaseService {

	public ForumService(Context context) {
		super(context);
	}

	/**
	 * A null name is treated as "". With a cached token the callback runs at once on the caller's
	 * thread. With no cached token and an empty email, no login happens and the callback still
	 * runs at once.
	 */
	public void login(final String email, final String name, final Runnable callback) {
		String finalName = name == null ? "" : name;
		Token token = UserAccountUtils.getCacheToken(getContext(), email, finalName);
		if (token != null) {
			LoginSuccess(email, finalName, token);
		} else if (!TextUtils.isEmpty(email)) {
			UserAccountUtils.saveEmailAndName(getContext(), email, finalName);
			LoginFromWeb(email, finalName, callback);
			// The web login runs the callback itself from its Retrofit callbacks, so returning
			// here keeps it from also running the callback synchronously before login ends.
			return;
		}
		callback.run();
	}

	/**
	 * Chains two requests: the request token's oauth token is passed to findOrCreateUser. Each
	 * success and failure branch runs the callback once, so the caller's request still goes out if
	 * login fails, just without a token-bound client.
	 */
	private void LoginFromWeb(final String email, final String name,
			final Runnable callback) {

		getUserApiService().getRequestToken(new Callback<Token>() {
			@Override
			public void success(final Token token, retrofit.client.Response response) {
				getUserApiService().findOrCreateUser(email, name, token.getOauthToken(), new Callback<Token>() {

					@Override
					public void success(Token token, retrofit.client.Response response) {
						LoginSuccess(email, name, token);
						callback.run();
					}

					@Override
					public void failure(RetrofitError error) {
						callback.run();
					}
				});
			}

			@Override
			public void failure(RetrofitError error) {
				callback.run();
			}
		});
	}

	/**
	 * Repeats login with the email and name saved earlier, so read requests reuse a stored
	 * identity without the caller passing one.
	 */
	private void LoginFromCache(final Runnable callback) {
		login(UserAccountUtils.getEMail(getContext()),
				UserAccountUtils.getName(getContext()), callback);
	}

	private ForumApi forumApi;
	private UserApi userApi;
	private ForumApi cacheForumApi;

	/**
	 * Because forumApi is now non-null, getForumApiService returns this token-bound client from
	 * here on instead of building its own.
	 */
	final void LoginSuccess(String email, String name, Token token) {
		UserAccountUtils.saveToken(getContext(), email, name, token);
		forumApi = ServiceGenerator.createService(getContext(), false, ForumApi.class, token);
	}

	/**
	 * Get Forum by id
	 */
	public void getForum(int forumId, Callback<Forum> callback) {
		getForumApiService().getForum(forumId, callback);
	}


	/**
	 * Get the forum suggestion total counting
	 */
	public void getForumSuggestionCounter(int forumId, final Callback<Integer> callback) {
		// Asks for page 1 with one item per page, so only the page info's total is needed. For
		// example, a forum with 57 suggestions passes 57 to the callback though one suggestion
		// comes back.
		getForumApiService().getForumSuggestions(1, 1, null, null, forumId, new Callback<ListSuggestions>() {
			@Override
			public void success(ListSuggestions listSuggestions, retrofit.client.Response response) {
				callback.success(listSuggestions.getPageInfo().getTotal_records(), response);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(error);
			}
		});
	}


	public void getForumSuggestions(final int page, final int perPage, final String sort, final String filter, final int forumId, final Callback<ListSuggestions> callback) {
		// Runs the cached login first, so the listing uses the token-bound client when credentials
		// are stored.
		LoginFromCache(new Runnable() {
			@Override
			public void run() {
				getForumApiService().getForumSuggestions(page, perPage, sort ,filter, forumId, callback);
			}
		});
	}

	public void getForumSuggestions(final int page, final int perPage, final String sort, final int forumId, final Callback<ListSuggestions> callback) {
		getForumSuggestions(page, perPage, sort, null, forumId, callback);
	}

	public void createSuggestion(final String email, final String name, final int forumId, final Topic.Category category, final String title, final String text, final Callback<JsonElement> callback) {
		login(email, name, new Runnable() {
			@Override
			public void run() {
				// Without a category the overload with no category id is used.
				if (category != null) {
					getForumApiService().newSuggestion(forumId, category.getId(), title, text, callback);
				} else {
					getForumApiService().newSuggestion(forumId, title, text, callback);
				}
			}
		});
	}

	public void getSuggestionComments(int forumId, int page, int perPage, Callback<ListComments> callback) {
		// Passes null for both the suggestion id and the sort.
		getSuggestionComments(forumId, null, null, page, perPage, callback);
	}

	/**
	 * Get suggestion comments
	 */
	public void getSuggestionComments(int forumId, int suggestionId, int page, int perPage, Callback<ListComments> callback) {
		getSuggestionComments(forumId, Integer.valueOf(suggestionId), null, page, perPage, callback);
	}

	public void getSuggestionComments(int forumId, Integer suggestionId, String sort, int page, int perPage, Callback<ListComments> callback) {
		getForumApiService().getComment(forumId, suggestionId, sort, page, perPage, callback);
	}

	/**
	 * create a suggestion Comment item; the callback gets the comment returned by the server
	 */
	public void createComment(final String email, final String name, final int forumId, final int suggestionId, final String text, final Callback<Comment> callback) {

		login(email, name, new Runnable() {
			@Override
			public void run() {
				// The server response nests the new comment under the "comment" key. It is parsed
				// with BaseModel.DATE_FORMAT so that date fields follow the model's format.
				getForumApiService().createComment(forumId, suggestionId, text, new Callback<JsonElement>() {
					@Override
					public void success(JsonElement jsonElement, retrofit.client.Response response) {
						JsonObject jsonObj = jsonElement.getAsJsonObject();
						Gson gson = new GsonBuilder().setDateFormat(BaseModel.DATE_FORMAT).create();
						Comment comment = gson.fromJson(jsonObj.get("comment"), Comment.class);
						callback.success(comment, response);
					}

					@Override
					public void failure(RetrofitError error) {
						callback.failure(error);
					}
				});
			}
		});
	}

	public void subscribeSuggestion(final String email, final String name, final int forumId, final int suggestionId, final boolean isSubscribe, final Callback<JsonElement> callback) {
		login(email, name, new Runnable() {
			@Override
			public void run() {
				getForumApiService().subscribeSuggestion(forumId, suggestionId, isSubscribe, callback);
			}
		});
	}

	/**
	 * Unsubscribes by sending isSubscribe false. The result and any error are dropped by the empty
	 * callbacks.
	 */
	public void CancelSubscribeSuggestion(final String email, final String name, final int forumId, final int suggestionId)
	{
		subscribeSuggestion(email, name, forumId, suggestionId, false, new Callback<JsonElement>() {
			@Override
			public void success(JsonElement o, retrofit.client.Response response) {

			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	/**
	 * Builds a client with the error handler only when LoginSuccess has not already set one, and
	 * caches it in the shared field.
	 */
	final ForumApi getForumApiService()
	{
		if (forumApi == null) {
			forumApi = ServiceGenerator.createService(getContext(), false, ForumApi.class, getErrorHandler());
		}
		return forumApi;
	}

	/**
	 * Created lazily on first use; only the web login path in this class calls it.
	 */
	final UserApi getUserApiService()
	{
		if (userApi == null) {
			userApi = ServiceGenerator.createService(getContext(), false, UserApi.class, getErrorHandler());
		}
		return userApi;
	}
}
