/*
 * Replacement for the download server of the translator credits, part of ReplacementServer: <base>/timestamp.txt
 * (the credits' date, yyyyMMdd) and <base>/contributor.html, from the "translators" part of the data file.
 */
package com.teltario.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class TranslatorRoutes {

    static final String BASE = "/pub/LiveUpdate/Services/Rel/App/Support";

    TranslatorRoutes(ReplacementServer server) {
        JsonObject data = server.data.getAsJsonObject("translators");
        server.route("GET", BASE + "/timestamp\\.txt", call -> new ReplacementServer.Answer(200, "text/plain",
                data.get("timestamp").getAsString().getBytes(StandardCharsets.UTF_8)));
        server.route("GET", BASE + "/contributor\\.html", call -> new ReplacementServer.Answer(200, "text/html",
                data.get("contributor").getAsString().getBytes(StandardCharsets.UTF_8)));
    }
}
