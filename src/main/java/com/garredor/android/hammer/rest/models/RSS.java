/*
 * Maps an RSS document onto public fields: the root holds one channel, whose title and repeated
 * item elements are read, and each item keeps its guid, title, link, description, publication date
 * and any number of category elements.
 */
package com.garredor.android.hammer.rest.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSS 2.0 document as Retrofit's Simple XML converter reads it. Elements the app does not use
 * are skipped.
 */
@Root(name = "rss", strict = false)
public class RSS {

    /**
     * Required by default, so a document without a channel fails to parse and goes to the failure
     * callback.
     */
    @Element
    public Channel channel;

    /**
     * strict = false lets the channel carry elements that have no field here.
     */
    @Root(strict = false)
    public static class Channel {
        @Element(required = false)
        public String title;

        /**
         * Inline means the item elements sit directly inside channel with no wrapping list
         * element.
         */
        @ElementList(inline = true, entry = "item", required = false)
        public List<Item> items = new ArrayList<>();
    }

    @Root(strict = false)
    public static class Item {
        @Element(required = false)
        public String guid;

        @Element(required = false)
        public String title;

        @Element(required = false)
        public String link;

        @Element(required = false)
        public String description;

        /** RFC 822, e.g. "Tue, 15 Dec 2026 10:00:00 GMT". */
        @Element(required = false)
        public String pubDate;

        /**
         * Each repeated category element adds one string, in document order.
         */
        @ElementList(inline = true, entry = "category", required = false)
        public List<String> categories = new ArrayList<>();
    }
}
