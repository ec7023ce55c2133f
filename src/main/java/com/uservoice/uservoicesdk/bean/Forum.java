/*
 * A forum parsed from JSON and passed between screens as a Parcelable; its id keys the comment and
 * subscribe requests.
 */
package com.uservoice.uservoicesdk.bean;

import java.util.List;

public class Forum extends BaseModel {

    public static final Creator<Forum> CREATOR = creator(Forum.class);

    private int id;
    private String name;
    private List<Topic.Category> categories;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Topic.Category> getCategories() {
        return categories;
    }
}
