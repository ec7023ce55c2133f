/*
 * Search results split into articles and suggestions, built by the nested Deserializer, which
 * sorts each item of one instant_answers array by its type field. Both lists start empty so that
 * the deserializer can add to them, and the setters replace them whole. The deserializer takes
 * effect only when it is registered with the Gson instance.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListInstantAnswers extends BaseModel {

    public static final Creator<ListInstantAnswers> CREATOR = creator(ListInstantAnswers.class);

    private String query;
    private List<Article> articles = new ArrayList<>();
    private List<Suggestion> suggestions = new ArrayList<>();

    public String getQuery() {
        return query;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * The search answers one list of articles and suggestions, each with its type.
     */
    public static class Deserializer implements JsonDeserializer<ListInstantAnswers> {
        @Override
        public ListInstantAnswers deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject root = json.getAsJsonObject();
            ListInstantAnswers answers = new ListInstantAnswers();
            // query is optional and stays null when it is absent.
            if (root.has("query")) {
                answers.query = root.get("query").getAsString();
            }
            // The instant_answers array must be present, because without it getAsJsonArray yields
            // null and the loop throws.
            for (JsonElement item : root.getAsJsonArray("instant_answers")) {
                // Every item needs a string type. Only "article" goes to articles; any other
                // value, say "suggestion", becomes a Suggestion.
                if ("article".equals(item.getAsJsonObject().get("type").getAsString())) {
                    answers.articles.add(context.<Article>deserialize(item, Article.class));
                } else {
                    answers.suggestions.add(context.<Suggestion>deserialize(item, Suggestion.class));
                }
            }
            return answers;
        }
    }
}
