/*
 * Retrofit callback interface that fetches RSS feeds asynchronously from the configured endpoint,
 * choosing the feed or edition by query parameter.
 */
package com.garredor.android.hammer.rest.interfaces;

import com.garredor.android.hammer.rest.models.RSS;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface HammerFeedInterface {

    @GET("/")
    void getHammerFeed(@Query("feed") String feed, Callback<RSS> callback);

    @GET("/rss.xml")
    void getBBCFeed(@Query("edition") String edition, Callback<RSS> callback);
}
