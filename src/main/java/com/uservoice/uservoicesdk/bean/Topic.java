/*
 * A topic with its name and owning forum, whose name can be changed after parsing. The nested
 * Category is one of a forum's categories; its toString gives the bare name, or null when the JSON
 * had none.
 */
package com.uservoice.uservoicesdk.bean;

public class Topic extends BaseModel {

    public static final Creator<Topic> CREATOR = creator(Topic.class);

    private int id;
    private String name;
    private Forum forum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Forum getForum() {
        return forum;
    }

    public static class Category extends BaseModel {

        public static final Creator<Category> CREATOR = creator(Category.class);

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
