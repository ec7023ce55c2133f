/*
 * Passes instant-answer and suggestion searches through to a SearchApi client and hands its
 * results straight to the caller's Retrofit callback. The client is built on first use and reused
 * after that.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.uservoice.uservoicesdk.api.SearchApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.bean.ListInstantAnswers;
import com.uservoice.uservoicesdk.bean.ListSuggestions;

import retrofit.Callback;

public class SearchService extends BaseService {

	private SearchApi searchApi;

	public SearchService(Context context) {
		super(context);
	}

	public void searchInstantAnswers(final String query, final int page, final int perPage, final Callback<ListInstantAnswers> callback) {
		getService().searchInstantAnswers(query, page, perPage, callback);
	}

	public void searchInstantAnswers(final String query, final Callback<ListInstantAnswers> callback) {
		getService().searchInstantAnswers(query, callback);
	}

	/**
	 * The page and perPage Integers may be null and are passed on unchanged.
	 */
	public void searchSuggestions(String query, Integer page, Integer perPage, Callback<ListSuggestions> callback) {
		getService().searchSuggestions(query, page, perPage, callback);
	}

	/**
	 * Lazily builds the client with the shared error handler and keeps it in searchApi for later
	 * calls.
	 */
	private SearchApi getService() {
		if (searchApi == null) {
			searchApi = ServiceGenerator.createService(getContext(), false, SearchApi.class, getErrorHandler());
		}
		return searchApi;
	}
}
