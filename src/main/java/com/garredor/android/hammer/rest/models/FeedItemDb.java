package com.garredor.android.hammer.rest.models;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * Model used to persist a feed item. Its categories are FeedCategory rows with its guid.
 * pubDate is kept as a time, pubDatetime as 'yyyy-MM-dd HH:mm:ss' text for SQLite's date().
 */
public class FeedItemDb extends SugarRecord<FeedItemDb> {
    private String guid;
    private String title;
    private String link;
    private String description;
    private Date pubDate;
    private String pubDatetime;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public void setPubDatetime(String pubDatetime) {
        this.pubDatetime = pubDatetime;
    }
}
