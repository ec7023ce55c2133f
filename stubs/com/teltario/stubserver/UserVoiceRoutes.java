/*
 * Replacement for the UserVoice REST server (/api/v1/...), part of ReplacementServer: client config, forums,
 * suggestions, comments, subscriptions, topics, articles, search, tickets and the OAuth user login; also the index
 * search service (/search/articles.json) over the same articles. It starts from
 * the "uservoice" part of the data file and keeps what clients post.
 */
package com.teltario.stubserver;

import static com.teltario.stubserver.ReplacementServer.error;
import static com.teltario.stubserver.ReplacementServer.ok;
import static com.teltario.stubserver.ReplacementServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

class UserVoiceRoutes {

    private static final String API = "/api/v1";

    private final JsonObject data;
    private final Map<String, String> requestTokens = new HashMap<>();
    /** access token -> user email */
    private final Map<String, String> accessTokens = new HashMap<>();
    private int nextId = 1000;

    UserVoiceRoutes(ReplacementServer server) {
        data = server.data.getAsJsonObject("uservoice");

        server.route("GET", API + "/clients/default\\.json", call -> ok(wrap("client", client())));
        server.route("GET", API + "/client\\.json", call -> {
            // a site's own config is only for its consumer key
            if (!client().get("key").getAsString().equals(call.params.get("oauth_consumer_key"))) {
                return error(401, "unknown consumer key");
            }
            return ok(wrap("client", client()));
        });

        server.route("GET", API + "/oauth/request_token\\.json", call -> {
            JsonObject token = token();
            requestTokens.put(token.get("oauth_token").getAsString(), "");
            return ok(wrap("token", token));
        });
        server.route("POST", API + "/users/find_or_create\\.json", call -> {
            // No OAuth signature is checked here or on any route, so the token secrets handed out
            // are never used; UserVoice's OAuth 1.0a API verifies signed requests.
            if (requestTokens.remove(call.params.get("request_token")) == null) {
                return error(401, "unknown request token");
            }
            String email = call.params.get("user[email]");
            JsonObject user = find("users", u -> u.get("email").getAsString().equals(email));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("id", nextId++);
                user.addProperty("email", email);
                user.addProperty("name", call.params.get("user[display_name]"));
                list("users").add(user);
            }
            JsonObject token = token();
            accessTokens.put(token.get("oauth_token").getAsString(), email);
            return ok(wrap("token", token));
        });

        server.route("GET", API + "/forums/(\\d+)\\.json", call -> {
            JsonObject forum = find("forums", f -> f.get("id").getAsInt() == call.pathInt(1));
            return forum == null ? error(404, "no forum " + call.pathInt(1)) : ok(wrap("forum", forum));
        });
        server.route("GET", API + "/forums/(\\d+)/suggestions\\.json", call -> {
            if (find("forums", f -> f.get("id").getAsInt() == call.pathInt(1)) == null) {
                return error(404, "no forum " + call.pathInt(1));
            }
            return suggestions(call, s -> s.get("forum_id").getAsInt() == call.pathInt(1));
        });
        server.route("POST", API + "/forums/(\\d+)/suggestions\\.json", call -> {
            JsonObject user = user(call);
            if (user == null) {
                return error(401, "login first");
            }
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("id", nextId++);
            suggestion.addProperty("forum_id", call.pathInt(1));
            suggestion.addProperty("title", call.params.get("suggestion[title]"));
            suggestion.addProperty("text", call.params.get("suggestion[text]"));
            if (call.params.containsKey("suggestion[category_id]")) {
                suggestion.addProperty("category_id", call.intParam("suggestion[category_id]", 0));
            }
            suggestion.addProperty("created_at", now());
            suggestion.add("creator", creator(user));
            suggestion.addProperty("comments_count", 0);
            suggestion.add("subscribers", new JsonArray());
            list("suggestions").add(suggestion);
            return ok(wrap("suggestion", view(suggestion, call)));
        });

        String suggestion = API + "/forums/(\\d+)/suggestions/(\\d+)";
        server.route("GET", suggestion + "/comments\\.json", call -> {
            if (suggestion(call) == null) {
                return error(404, "no suggestion " + call.path.group(2));
            }
            List<JsonObject> comments = select("comments",
                    c -> c.get("suggestion_id").getAsInt() == call.pathInt(2));
            comments.sort(Comparator.comparing(c -> c.get("created_at").getAsString()));
            if ("newest".equals(call.params.get("sort"))) {
                java.util.Collections.reverse(comments);
            }
            return ok(page("comments", comments, call));
        });
        server.route("POST", suggestion + "/comments\\.json", call -> {
            JsonObject found = suggestion(call);
            JsonObject user = user(call);
            if (found == null || user == null) {
                return found == null ? error(404, "no suggestion " + call.path.group(2)) : error(401, "login first");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId++);
            comment.addProperty("suggestion_id", call.pathInt(2));
            comment.addProperty("text", call.params.get("comment[text]"));
            comment.addProperty("created_at", now());
            comment.add("creator", creator(user));
            list("comments").add(comment);
            found.addProperty("comments_count", found.get("comments_count").getAsInt() + 1);
            return ok(wrap("comment", comment));
        });
        server.route("POST", suggestion + "/watch\\.json", call -> {
            JsonObject found = suggestion(call);
            JsonObject user = user(call);
            if (found == null || user == null) {
                return found == null ? error(404, "no suggestion " + call.path.group(2)) : error(401, "login first");
            }
            JsonArray subscribers = found.getAsJsonArray("subscribers");
            subscribers.remove(user.get("email"));
            if (Boolean.parseBoolean(call.params.get("subscribe"))) {
                subscribers.add(user.get("email"));
            }
            return ok(wrap("suggestion", view(found, call)));
        });
        server.route("GET", API + "/suggestions/search\\.json", call ->
                suggestions(call, s -> matches(s, "title", call) || matches(s, "text", call)));

        server.route("GET", API + "/topics/(\\d+)\\.json", call -> {
            JsonObject topic = find("topics", t -> t.get("id").getAsInt() == call.pathInt(1));
            return topic == null ? error(404, "no topic " + call.pathInt(1)) : ok(wrap("topic", topic));
        });
        server.route("GET", API + "/topics/(\\d+)/articles\\.json", call ->
                articles(call, a -> a.getAsJsonObject("topic").get("id").getAsInt() == call.pathInt(1)));
        server.route("GET", API + "/articles\\.json", call -> articles(call, a -> true));
        server.route("GET", API + "/articles/(\\d+)\\.json", call -> {
            JsonObject article = find("articles", a -> a.get("id").getAsString().equals(call.path.group(1)));
            return article == null ? error(404, "no article " + call.path.group(1)) : ok(wrap("article", article));
        });

        server.route("GET", API + "/instant_answers/search\\.json", call -> {
            JsonArray answers = new JsonArray();
            int topicId = call.intParam("topic_id", -1);
            for (JsonObject article : select("articles", a -> (topicId < 0 || a.getAsJsonObject("topic").get("id").getAsInt() == topicId)
                    && (matches(a, "title", call) || matches(a, "answer_html", call)))) {
                JsonObject answer = article.deepCopy();
                answer.addProperty("type", "article");
                answers.add(answer);
            }
            int forumId = call.intParam("forum_id", -1);
            for (JsonObject s : select("suggestions", s -> (forumId < 0 || s.get("forum_id").getAsInt() == forumId)
                    && (matches(s, "title", call) || matches(s, "text", call)))) {
                JsonObject answer = view(s, call);
                answer.addProperty("type", "suggestion");
                answers.add(answer);
            }
            JsonObject json = wrap("instant_answers", answers);
            json.addProperty("query", call.params.get("query"));
            return ok(json);
        });

        // the index search service behind the cross search: the matching articles, each under its own key
        server.route("GET", "/search/articles\\.json", call -> {
            JsonArray found = new JsonArray();
            for (JsonObject article : select("articles", a -> matches(a, "title", call) || matches(a, "answer_html", call))) {
                found.add(wrap("article", article));
            }
            return ok(wrap("articles", found));
        });

        server.route("POST", API + "/tickets\\.json", call -> {
            if (call.params.get("email") == null || call.params.get("ticket[message]") == null) {
                return error(422, "email and message are needed");
            }
            JsonObject ticket = new JsonObject();
            ticket.addProperty("id", nextId++);
            ticket.addProperty("email", call.params.get("email"));
            ticket.addProperty("name", call.params.get("display_name"));
            ticket.addProperty("message", call.params.get("ticket[message]"));
            ticket.addProperty("created_at", now());
            JsonObject fields = new JsonObject();
            Map<Integer, JsonObject> attachments = new java.util.TreeMap<>();
            for (Map.Entry<String, String> param : call.params.entrySet()) {
                String name = param.getKey();
                if (name.startsWith("ticket[custom_field_values][")) {
                    fields.addProperty(name.substring(28, name.length() - 1), param.getValue());
                } else if (name.startsWith("ticket[attachments][")) {
                    String[] parts = name.substring(20, name.length() - 1).split("\\]\\[");
                    attachments.computeIfAbsent(Integer.parseInt(parts[0]), i -> new JsonObject())
                            .addProperty(parts[1], param.getValue());
                }
            }
            ticket.add("custom_field_values", fields);
            JsonArray files = new JsonArray();
            attachments.values().forEach(files::add);
            ticket.add("attachments", files);
            list("tickets").add(ticket);
            return ok(wrap("ticket", ticket));
        });
    }

    private JsonObject client() {
        return data.getAsJsonObject("client");
    }

    private JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> select(String name, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : list(name)) {
            if (filter.test(item.getAsJsonObject())) {
                found.add(item.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject find(String name, Predicate<JsonObject> filter) {
        List<JsonObject> found = select(name, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject suggestion(ReplacementServer.Call call) {
        return find("suggestions", s -> s.get("forum_id").getAsInt() == call.pathInt(1)
                && s.get("id").getAsInt() == call.pathInt(2));
    }

    /** The user behind the request's OAuth access token, or null. */
    private JsonObject user(ReplacementServer.Call call) {
        String email = accessTokens.get(call.params.get("oauth_token"));
        return email == null ? null : find("users", u -> u.get("email").getAsString().equals(email));
    }

    private static boolean matches(JsonObject item, String field, ReplacementServer.Call call) {
        String query = call.params.get("query");
        return query != null && item.has(field)
                && item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private ReplacementServer.Answer suggestions(ReplacementServer.Call call, Predicate<JsonObject> filter) {
        List<JsonObject> found = select("suggestions", filter);
        String sort = call.params.getOrDefault("sort", client().getAsJsonObject("subdomain").get("default_sort").getAsString());
        if ("popular".equals(sort)) {
            found.sort(Comparator.comparing((JsonObject s) -> s.getAsJsonArray("subscribers").size()).reversed());
        } else {
            found.sort(Comparator.comparing((JsonObject s) -> s.get("created_at").getAsString()));
            if (!"oldest".equals(sort)) {
                java.util.Collections.reverse(found);
            }
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject s : found) {
            views.add(view(s, call));
        }
        return ok(page("suggestions", views, call));
    }

    private ReplacementServer.Answer articles(ReplacementServer.Call call, Predicate<JsonObject> filter) {
        List<JsonObject> found = select("articles", filter);
        if (!"ordered".equals(call.params.get("sort"))) {
            found.sort(Comparator.comparing((JsonObject a) -> a.get("created_at").getAsString()).reversed());
        }
        return ok(page("articles", found, call));
    }

    /** A suggestion as a client sees it: subscriber count, and whether the caller subscribed. */
    private JsonObject view(JsonObject suggestion, ReplacementServer.Call call) {
        JsonObject view = suggestion.deepCopy();
        JsonArray subscribers = (JsonArray) view.remove("subscribers");
        JsonObject user = user(call);
        view.addProperty("subscriber_count", subscribers.size());
        view.addProperty("subscribed", user != null && subscribers.contains(user.get("email")));
        return view;
    }

    private static JsonObject page(String key, List<JsonObject> items, ReplacementServer.Call call) {
        int perPage = call.intParam("per_page", 10);
        int page = call.intParam("page", 1);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            slice.add(items.get(i));
        }
        JsonObject info = new JsonObject();
        info.addProperty("page", page);
        info.addProperty("per_page", perPage);
        info.addProperty("total_records", items.size());
        JsonObject json = wrap(key, slice);
        json.add("response_data", info);
        return json;
    }

    private static JsonObject creator(JsonObject user) {
        JsonObject creator = new JsonObject();
        creator.add("name", user.get("name"));
        return creator;
    }

    private static JsonObject token() {
        JsonObject token = new JsonObject();
        token.addProperty("oauth_token", UUID.randomUUID().toString());
        token.addProperty("oauth_token_secret", UUID.randomUUID().toString());
        return token;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss '+0000'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
