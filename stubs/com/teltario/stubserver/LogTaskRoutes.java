/*
 * Replacement for the log-task server behind RedmineServer, part of ReplacementServer (/redmine/api/...): the
 * tracking number of a device's task (a new one on request), the task query signed with the server's key
 * (/certificate hands out the public half), register and cancel, and error reports. It starts from the
 * "logtasks" part of the data file and keeps what clients post.
 */
package com.teltario.stubserver;

import static com.teltario.stubserver.ReplacementServer.error;
import static com.teltario.stubserver.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Instant;
import java.util.Base64;

/**
 * Makes a fresh 2048-bit RSA key pair each time it is built, so signatures and the /certificate
 * key change with every server. Routes find tasks in the shared "logtasks" array by the first path
 * group. Tracking takes the last non-cancelled task of the device, and only when "create" is true
 * does it add a new "waiting" task numbered from next_tracking_number. The task query signs the
 * compact JSON text with SHA256withRSA and returns that exact text, with begin and end turned from
 * ISO instants into epoch milliseconds.
 */
class LogTaskRoutes {

    private static final String API = "/redmine/api";

    private final JsonObject data;
    private final KeyPair keys;

    LogTaskRoutes(ReplacementServer server) throws GeneralSecurityException {
        data = server.data.getAsJsonObject("logtasks");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();

        server.route("GET", API + "/certificate", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            return ok(answer);
        });
        server.route("POST", API + "/tracking", call -> {
            JsonObject asked = JsonParser.parseString(call.body).getAsJsonObject();
            String device = asked.get("device").getAsString();
            JsonObject task = null;
            for (JsonElement item : data.getAsJsonArray("tasks")) {
                JsonObject candidate = item.getAsJsonObject();
                if (device.equals(candidate.get("device").getAsString())
                        && !"cancelled".equals(candidate.get("state").getAsString())) {
                    task = candidate;
                }
            }
            if (task == null && asked.get("create").getAsBoolean()) {
                int next = data.get("next_tracking_number").getAsInt();
                data.addProperty("next_tracking_number", next + 1);
                task = new JsonObject();
                task.addProperty("tracking_number", String.valueOf(next));
                task.addProperty("device", device);
                task.addProperty("state", "waiting");
                data.getAsJsonArray("tasks").add(task);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("tracking_number", task == null ? "Verification failed" : task.get("tracking_number").getAsString());
            if (task != null) {
                answer.add("state", task.get("state"));
            }
            return ok(answer);
        });
        server.route("GET", API + "/tasks/(\\w+)", call -> {
            JsonObject task = task(call);
            if (task == null) {
                return error(404, "no task " + call.path.group(1));
            }
            JsonObject signed = new JsonObject();
            signed.add("tracking_number", task.get("tracking_number"));
            signed.add("state", task.get("state"));
            if (task.has("profile")) {
                signed.add("profile", task.get("profile"));
                signed.addProperty("begin", Instant.parse(task.get("begin").getAsString()).toEpochMilli());
                signed.addProperty("end", Instant.parse(task.get("end").getAsString()).toEpochMilli());
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(signed.toString().getBytes("UTF-8"));
            JsonObject answer = new JsonObject();
            answer.addProperty("signed", signed.toString());
            answer.addProperty("signature", Base64.getEncoder().encodeToString(signature.sign()));
            return ok(answer);
        });
        server.route("POST", API + "/tasks/(\\w+)/(register|cancel)", call -> {
            JsonObject task = task(call);
            if (task == null) {
                return error(404, "no task " + call.path.group(1));
            }
            if ("cancel".equals(call.path.group(2))) {
                task.addProperty("state", "cancelled");
            } else {
                task.addProperty("registered", true);
            }
            JsonObject answer = new JsonObject();
            answer.add("state", task.get("state"));
            return ok(answer);
        });
        server.route("POST", API + "/tasks/(\\w+)/errors", call -> {
            JsonObject task = task(call);
            if (task == null) {
                return error(404, "no task " + call.path.group(1));
            }
            // the task shows its errors only once they hold the code
            JsonArray errors = task.has("errors") ? task.getAsJsonArray("errors").deepCopy() : new JsonArray();
            errors.add(JsonParser.parseString(call.body).getAsJsonObject().get("code"));
            task.add("errors", errors);
            JsonObject answer = new JsonObject();
            answer.addProperty("state", "error");
            return ok(answer);
        });
    }

    private JsonObject task(ReplacementServer.Call call) {
        for (JsonElement item : data.getAsJsonArray("tasks")) {
            if (item.getAsJsonObject().get("tracking_number").getAsString().equals(call.path.group(1))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }
}
