/*
 * Replacement for the knowledge-base (EKM) server, part of ReplacementServer: form POSTs to .../api/kb_getlist,
 * kb_getdetail (records each read), kb_rating (stores the rating), KB_QueryLanguageCode and kb_getkeywordlist,
 * answered under "DATA" from the "knowledgebase" part of the data file.
 */
package com.teltario.stubserver;

import static com.teltario.stubserver.ReplacementServer.error;
import static com.teltario.stubserver.ReplacementServer.ok;
import static com.teltario.stubserver.ReplacementServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers five POST handlers when built. Each reads Call.params and the server's shared
 * "knowledgebase" object, and detail reads and ratings are appended to that object, their arrays
 * made on first use. A list keeps articles that match catalog, language, status (default
 * "published", while "all" skips the check), display flag and a case-insensitive substring of name
 * plus content. It then sorts them by the display's priority field ascending, or by FStartDate
 * text newest first unless Sort is "oldest". Pages count from 1, so Per_Page 10 and Page 2 give
 * items 10 to 19, and without Per_Page one page holds all.
 */
class KnowledgeBaseRoutes {

    private static final String API = "/AmaxAPI/api/";

    private final JsonObject data;

    KnowledgeBaseRoutes(ReplacementServer server) {
        data = server.data.getAsJsonObject("knowledgebase");

        server.route("POST", API + "kb_getlist", call -> {
            List<JsonObject> found = new ArrayList<>();
            String display = call.params.getOrDefault("Display", "All");
            String query = call.params.get("Query");
            for (JsonElement item : data.getAsJsonArray("articles")) {
                JsonObject article = item.getAsJsonObject();
                if (inCatalog(article, call.params) && published(article, call.params.get("Status"))
                        && ("All".equals(display) || article.get("FDisplayIn" + display).getAsBoolean())
                        && (query == null || text(article).contains(query.toLowerCase(Locale.ROOT)))) {
                    found.add(article);
                }
            }
            String sort = call.params.getOrDefault("Sort", "newest");
            if ("priority".equals(sort)) {
                String priority = "News".equals(display) ? "FPriority02" : "TopFAQ".equals(display) ? "FPriority03" : "FPriority01";
                found.sort(Comparator.comparing((JsonObject a) -> a.get(priority).getAsInt()));
            } else {
                found.sort(Comparator.comparing((JsonObject a) -> a.get("FStartDate").getAsString()));
                if (!"oldest".equals(sort)) {
                    Collections.reverse(found);
                }
            }
            return ok(wrap("DATA", page(found, call)));
        });
        server.route("POST", API + "kb_getdetail", call -> {
            JsonObject article = article(call.params);
            if (article == null) {
                return error(404, "no article " + call.params.get("KB_NO"));
            }
            JsonObject read = new JsonObject();
            for (String key : new String[] {"KB_NO", "Language", "Device_Brand", "Device_Model", "Country", "SN"}) {
                read.addProperty(key, call.params.get(key));
            }
            list("reads").add(read);
            return ok(wrap("DATA", article));
        });
        server.route("POST", API + "kb_rating", call -> {
            if (article(call.params) == null) {
                return ok(wrap("DATA", new JsonPrimitive("Failed")));
            }
            JsonObject rating = new JsonObject();
            rating.addProperty("KB_NO", call.params.get("KB_NO"));
            rating.addProperty("Score", call.intParam("Score", 0));
            list("ratings").add(rating);
            return ok(wrap("DATA", new JsonPrimitive("Success")));
        });
        server.route("POST", API + "KB_QueryLanguageCode", call ->
                ok(wrap("DATA", wrap("LanguageCode", data.getAsJsonArray("languages")))));
        server.route("POST", API + "kb_getkeywordlist", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement item : data.getAsJsonArray("keywords")) {
                if (inCatalog(item.getAsJsonObject(), call.params)) {
                    found.add(item.getAsJsonObject());
                }
            }
            JsonArray keywords = new JsonArray();
            for (JsonElement keyword : page(found, call)) {
                keywords.add(keyword.getAsJsonObject().get("keyword"));
            }
            return ok(wrap("DATA", keywords));
        });
    }

    private JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private JsonObject article(Map<String, String> params) {
        for (JsonElement item : data.getAsJsonArray("articles")) {
            JsonObject article = item.getAsJsonObject();
            if (article.get("UAsusKbNo").getAsString().equals(params.get("KB_NO"))
                    && language(article, params)) {
                return article;
            }
        }
        return null;
    }

    /** "" or no App_Catalog is every catalog; a language narrows it down. */
    private static boolean inCatalog(JsonObject item, Map<String, String> params) {
        String catalog = params.get("App_Catalog");
        return (catalog == null || catalog.isEmpty() || catalog.equals(item.get("FAppCatalog").getAsString()))
                && language(item, params);
    }

    private static boolean language(JsonObject item, Map<String, String> params) {
        String language = params.get("Language");
        return language == null || language.equalsIgnoreCase(item.get("FLanguage").getAsString());
    }

    private static boolean published(JsonObject article, String status) {
        return "all".equals(status) || (status == null ? "published" : status).equals(article.get("FStatus").getAsString());
    }

    private static String text(JsonObject article) {
        return (article.get("FName").getAsString() + " " + article.get("FContent").getAsString()).toLowerCase(Locale.ROOT);
    }

    private static JsonArray page(List<JsonObject> items, ReplacementServer.Call call) {
        int perPage = call.intParam("Per_Page", items.size());
        int page = call.intParam("Page", 1);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            slice.add(items.get(i));
        }
        return slice;
    }
}
