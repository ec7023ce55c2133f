package com.uservoice.uservoicesdk.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an article of the index search, which may come under its own "article" key.
 */
public class ArticleDeserializer implements JsonDeserializer<Article> {

    @Override
    public Article deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        if (object.has("article")) {
            object = object.getAsJsonObject("article");
        }
        return BaseModel.GSON.fromJson(object, Article.class);
    }
}
