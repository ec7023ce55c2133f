/*
 * Replacement for the push servers, part of ReplacementServer: Parse installations (/1/installations, created, then
 * updated by installationId) and events (/1/events/AppOpened), the message backend (/push/api/v1/register and
 * /update, answering {code, text}), the pushes' images (/push/images/<name>), and the two country lookups (/json,
 * and the CDN's redirect). It starts from the "push" part of the data file and keeps what clients post.
 */
package com.teltario.stubserver;

import static com.teltario.stubserver.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

class PushRoutes {

    private final JsonObject data;

    PushRoutes(ReplacementServer server) {
        data = server.data.getAsJsonObject("push");

        server.route("POST", "/1/installations", call -> {
            if (!parseClient(call)) {
                return parseError(401, "unauthorized");
            }
            JsonObject posted = JsonParser.parseString(call.body).getAsJsonObject();
            JsonObject installations = map("installations");
            String id = posted.get("installationId").getAsString();
            JsonObject answer = new JsonObject();
            if (installations.has(id)) {
                for (Map.Entry<String, JsonElement> field : posted.entrySet()) {
                    installations.getAsJsonObject(id).add(field.getKey(), field.getValue());
                }
                // This updatedAt, and the createdAt below, are epoch milliseconds; Parse sends
                // both as ISO 8601 date strings.
                answer.addProperty("updatedAt", System.currentTimeMillis());
                return ok(answer);
            }
            // The first ten characters of a UUID include its first hyphen, which Parse's
            // alphanumeric objectIds never contain.
            posted.addProperty("objectId", UUID.randomUUID().toString().substring(0, 10));
            installations.add(id, posted);
            answer.add("objectId", posted.get("objectId"));
            answer.addProperty("createdAt", System.currentTimeMillis());
            return new ReplacementServer.Answer(201, answer);
        });
        server.route("POST", "/1/events/(\\w+)", call -> {
            if (!parseClient(call)) {
                return parseError(401, "unauthorized");
            }
            JsonObject event = JsonParser.parseString(call.body).getAsJsonObject();
            event.addProperty("event", call.path.group(1));
            event.addProperty("installationId", call.headers.getFirst("X-Parse-Installation-Id"));
            list("events").add(event);
            return new ReplacementServer.Answer(201, new JsonObject());
        });

        server.route("POST", "/push/api/v1/(register|update)", call -> {
            JsonObject fields = JsonParser.parseString(call.body).getAsJsonObject();
            JsonObject devices = map("devices");
            if (!fields.has("Serial") || fields.get("Serial").getAsString().isEmpty()) {
                return backend(400, "register".equals(call.path.group(1)) ? "0007" : "0003", "device fields missing");
            }
            String serial = fields.get("Serial").getAsString();
            if ("update".equals(call.path.group(1)) && !devices.has(serial)) {
                return backend(404, "0002", "device id not found");
            }
            devices.add(serial, fields);
            list("backend_calls").add(call.path.group(1));
            return backend(200, "0000", "ok");
        });

        server.route("GET", "/push/images/([\\w.-]+)", call -> {
            JsonElement image = data.getAsJsonObject("images").get(call.path.group(1));
            return image == null ? parseError(404, "no image " + call.path.group(1))
                    : new ReplacementServer.Answer(200, "image/png", Base64.getDecoder().decode(image.getAsString()));
        });

        server.route("GET", "/json", call -> {
            JsonObject answer = new JsonObject();
            answer.add("countryCode", data.get("country"));
            return ok(answer);
        });
        server.route("GET", "/Rel/App/PushSDK/cy/([\\w.]+)", call -> {
            ReplacementServer.Answer answer = new ReplacementServer.Answer(302, new JsonObject());
            answer.location = "https://" + call.headers.getFirst("Host") + "/Rel/App/PushSDK/cy/"
                    + data.get("country").getAsString() + "/" + call.path.group(1);
            return answer;
        });
    }

    /**
     * Only the client key is accepted; Parse also takes a REST API key or the master key in other
     * headers.
     */
    private boolean parseClient(ReplacementServer.Call call) {
        JsonObject parse = data.getAsJsonObject("parse");
        return parse.get("appId").getAsString().equals(call.headers.getFirst("X-Parse-Application-Id"))
                && parse.get("clientKey").getAsString().equals(call.headers.getFirst("X-Parse-Client-Key"));
    }

    private static ReplacementServer.Answer parseError(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return new ReplacementServer.Answer(status, error);
    }

    private static ReplacementServer.Answer backend(int status, String code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("text", text);
        return new ReplacementServer.Answer(status, answer);
    }

    private JsonObject map(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    private JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }
}
