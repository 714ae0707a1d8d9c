/*
 * Message object posted on the default EventBus: a command string plus, depending on the
 * constructor, a feed item or a guid. The list fragment posts "select" with the tapped item and
 * rebuilds its rows when it receives "refresh".
 */
package com.garredor.android.hammer.events;

import com.garredor.android.hammer.rest.models.FeedItemDb;

public class NewsEvent {

    String command;
    FeedItemDb feedItem;
    String guid;

    public NewsEvent(String command) {
        this.command = command;
    }

    public NewsEvent(String command, String guid) {
        this.guid = guid;
        this.command = command;
    }
    public NewsEvent(String command, FeedItemDb feedItem) {
        this.command = command;
        this.feedItem = feedItem;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public FeedItemDb getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(FeedItemDb feedItem) {
        this.feedItem = feedItem;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
