/*
 * Replacement for api.ai's query service, part of ReplacementServer: POST /v1/query answers a text query from the
 * agent's intents in the "apiai" part of the data file. An intent matches when one of its words is in the query
 * (the intent with most words in it wins; none: the fallback intent). Its answer carries its action, parameters,
 * speech and payload; a parameter written "$after" takes the query's text after the intent's word.
 * Errors come as api.ai gives them: a status with its code and errorType, no result.
 */
package com.teltario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class ApiAiRoutes {

    ApiAiRoutes(ReplacementServer server) {
        JsonArray intents = server.data.getAsJsonObject("apiai").getAsJsonArray("intents");
        server.route("POST", "/v1/query", call -> {
            String authorization = call.headers.getFirst("Authorization");
            // Any token after "Bearer " passes; api.ai checks the client access token and rejects
            // one it does not know.
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                return failure(401, "unauthorized");
            }
            JsonElement asked = JsonParser.parseString(call.body).getAsJsonObject().get("query");
            if (asked == null) {
                return failure(400, "bad_request");
            }
            // Only the first entry of an array of query variants is used, whereas api.ai considers
            // every variant in the array.
            String query = asked.isJsonArray() ? asked.getAsJsonArray().get(0).getAsString() : asked.getAsString();
            String[] words = query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
            JsonObject best = null;
            String bestWord = null;
            int bestCount = 0;
            for (JsonElement item : intents) {
                JsonObject intent = item.getAsJsonObject();
                int count = 0;
                String first = null;
                for (JsonElement word : intent.has("words") ? intent.getAsJsonArray("words") : new JsonArray()) {
                    for (String token : words) {
                        if (token.equals(word.getAsString())) {
                            count++;
                            first = first == null ? token : first;
                        }
                    }
                }
                if (count > bestCount || (best == null && count == 0 && intent.has("fallback"))) {
                    best = intent;
                    bestWord = first;
                    bestCount = count;
                }
            }
            return new ReplacementServer.Answer(200, answer(best, bestWord, query));
        });
    }

    private static JsonObject answer(JsonObject intent, String word, String query) {
        JsonObject parameters = new JsonObject();
        if (intent.has("parameters")) {
            for (Map.Entry<String, JsonElement> parameter : intent.getAsJsonObject("parameters").entrySet()) {
                String value = parameter.getValue().getAsString();
                if ("$after".equals(value)) {
                    int at = query.toLowerCase(Locale.ROOT).indexOf(word);
                    value = at < 0 ? "" : query.substring(at + word.length()).replaceAll("^\\W+|\\W+$", "");
                }
                parameters.addProperty(parameter.getKey(), value);
            }
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("intentName", intent.get("name").getAsString());
        JsonArray messages = new JsonArray();
        JsonObject speech = new JsonObject();
        speech.addProperty("type", 0);
        speech.addProperty("speech", intent.get("speech").getAsString());
        messages.add(speech);
        if (intent.has("payload")) {
            JsonObject payload = new JsonObject();
            payload.addProperty("type", 4);
            payload.add("payload", intent.get("payload"));
            messages.add(payload);
        }
        JsonObject fulfillment = new JsonObject();
        fulfillment.addProperty("speech", intent.get("speech").getAsString());
        fulfillment.add("messages", messages);
        JsonObject result = new JsonObject();
        result.addProperty("source", "agent");
        result.addProperty("resolvedQuery", query);
        result.addProperty("action", intent.get("action").getAsString());
        result.add("parameters", parameters);
        result.add("metadata", metadata);
        result.add("fulfillment", fulfillment);
        // The score is always 1.0, even for the fallback intent; api.ai reports a match confidence
        // between 0 and 1.
        result.addProperty("score", 1.0);
        JsonObject response = new JsonObject();
        response.addProperty("id", UUID.randomUUID().toString());
        response.add("result", result);
        response.add("status", status(200, "success"));
        return response;
    }

    private static ReplacementServer.Answer failure(int code, String type) {
        JsonObject response = new JsonObject();
        response.add("status", status(code, type));
        return new ReplacementServer.Answer(code, response);
    }

    private static JsonObject status(int code, String type) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("errorType", type);
        return status;
    }
}
