/*
 * Posts a support ticket as a form: the contact's email and display name, the message, and each
 * entry of params as an extra field of its own.
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface TicketApi {

    @FormUrlEncoded
    @POST("/api/v1/tickets.json")
    void createTicket(@Field("email") String email, @Field("display_name") String name,
            @Field("ticket[message]") String message, @FieldMap Map<String, String> params,
            Callback<JsonElement> callback);
}
