/*
 * Sugar ORM record storing one category name together with the guid and title of the feed it
 * belongs to.
 */
package com.garredor.android.hammer.rest.models;

import com.orm.SugarRecord;

/**
 * Model used to persist category list with a hosting feed.
 */
public class FeedCategory extends SugarRecord<FeedCategory> {
    private String category;
    private String feedGuid;
    private String feedTitle;

    @Override
    public String toString() {
        // Lets adapters that call toString show the category name; a null category yields null.
        return category;
    }

    public String getFeedGuid() {
        return feedGuid;
    }

    public void setFeedGuid(String feedGuid) {
        this.feedGuid = feedGuid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

}
