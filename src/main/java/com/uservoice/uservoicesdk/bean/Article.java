/*
 * Holds one knowledge-base article as Gson reads it from the API, with snake_case JSON keys mapped
 * onto fields by SerializedName and a parcel creator built by BaseModel. Identity rests on the id
 * string alone: equals and hashCode ignore the title, text, topic and priorities, so two copies of
 * the same article with different content still match.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;

public class Article extends BaseModel {

    public static final Creator<Article> CREATOR = creator(Article.class);

    private String id;
    private String title;
    private String answer;
    /**
     * The answer as HTML, read from answer_html, kept beside the plain answer text.
     */
    @SerializedName("answer_html")
    private String answerHTML;
    @SerializedName("language_code")
    private String languageCode;
    /**
     * AssistanceTopFAQFragment filters articles by this topic's name.
     */
    private Topic topic;
    private int uses;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("catalog_priority")
    private int catalogPriority;
    @SerializedName("news_priority")
    private int newsPriority;
    @SerializedName("top_faq_priority")
    private int topFAQPriority;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerHTML() {
        return answerHTML;
    }

    public void setAnswerHTML(String answerHTML) {
        this.answerHTML = answerHTML;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public int getUses() {
        return uses;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCatalogPriority(int catalogPriority) {
        this.catalogPriority = catalogPriority;
    }

    public void setNewsPriority(int newsPriority) {
        this.newsPriority = newsPriority;
    }

    public int getTopFAQPriority() {
        return topFAQPriority;
    }

    public void setTopFAQPriority(int topFAQPriority) {
        this.topFAQPriority = topFAQPriority;
    }

    @Override
    public boolean equals(Object o) {
        // True only for another Article whose id is non-null and equal. With a null id, it is
        // false for every argument, including the same object.
        return o instanceof Article && id != null && id.equals(((Article) o).id);
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null id keeps hashCode usable and consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}
