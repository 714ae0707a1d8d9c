/*
 * Fetches two RSS feeds with Retrofit into Sugar records and opens the link of a chosen news item.
 * onCreate adds the news list fragment and starts both requests, but only on a fresh start. Each
 * response arrives in success, which saves the items whose guid is not stored yet, with their
 * category rows, and then posts a "refresh" NewsEvent, so a full refresh posts two. A "select"
 * NewsEvent, whether posted elsewhere or by onResume for a guid left under "display_request", ends
 * in an ACTION_VIEW intent for the item's link. The activity listens on the default EventBus only
 * between onCreate and onDestroy.
 */
package com.garredor.android.hammer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.garredor.android.hammer.events.NewsEvent;
import com.garredor.android.hammer.fragments.HorizontalNewsListFragment;
import com.garredor.android.hammer.fragments.SettingsFragment;
import com.garredor.android.hammer.rest.interfaces.HammerFeedInterface;
import com.garredor.android.hammer.rest.models.FeedCategory;
import com.garredor.android.hammer.rest.models.FeedItemDb;
import com.garredor.android.hammer.rest.models.RSS;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

/**
 * The home activity. It shows the news list, fetches both feeds at start and on refresh, shows the
 * settings, and opens the link of the item that a row or an opened push selects.
 */
public class MainActivity extends FragmentActivity implements Callback<RSS> {
    /**
     * Log tag for the feed warnings; the tests count the entries logged under it.
     */
    private static final String TAG = "MAIN";

    /**
     * Reads an item's pubDate text. The pattern has English day and month names, so Locale.US
     * keeps parsing the same on devices set to any language.
     */
    private final SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    /**
     * Writes the parsed date back as sortable text, year first down to seconds, in the device's
     * default time zone, which is what pubDatetime holds.
     */
    private final SimpleDateFormat sqlDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything can post a "select" event, and unregistered in onDestroy so
        // the bus drops this activity once it is gone.
        EventBus.getDefault().register(this);
        // A saved state means the fragment manager already restores the list fragment; adding it
        // again would stack a second one, and the feeds are not fetched again on recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HorizontalNewsListFragment()).commit();
            // Both requests run asynchronously and report back to this activity, so the list fills
            // in only when their responses arrive.
            refreshFeeds();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the item whose guid an opened push left under "display_request", once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        String guid = spref.getString("display_request", null);
        if (guid != null) {
            // The key is removed before the event is posted, so a later resume does not open the
            // same item again.
            spref.edit().remove("display_request").commit();
            EventBus.getDefault().post(new NewsEvent("select", guid));
        }
    }

    /**
     * Item 0 is hidden by the news list, which then adds its own actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refetches both feeds; the stored items stay and only new guids are added.
        if (item.getItemId() == R.id.action_refresh_feed) {
            refreshFeeds();
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            // Added to the back stack so that Back pops the settings and shows the news list
            // again.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).addToBackStack(null).commit();
            return true;
        }
        // Ids not handled here go to the super method, which lets the fragments handle the actions
        // they added.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A "select" event names its item, or its guid when it comes from a push.
     */
    public void onEvent(NewsEvent ne) {
        // Other commands, such as "refresh", are ignored here.
        if (ne.getCommand().equalsIgnoreCase("select")) {
            // With no item in the event, the guid is looked up; an unknown guid gives an empty
            // list and nothing is opened, while several rows with that guid would each open their
            // link.
            List<FeedItemDb> items = ne.getFeedItem() != null ? Collections.singletonList(ne.getFeedItem())
                    : FeedItemDb.find(FeedItemDb.class, "guid = ?", ne.getGuid());
            for (FeedItemDb item : items) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            }
        }
    }

    void refreshFeeds() {
        // Both feeds share the same interface; only the endpoint and the path argument from string
        // resources differ.
        feed(R.string.hammer_endpoint).getHammerFeed(getString(R.string.hammer_feed), this);
        feed(R.string.bbc_endpoint).getBBCFeed(getString(R.string.bbc_edition), this);
    }

    private HammerFeedInterface feed(int endpoint) {
        // A new adapter per call; the Simple XML converter turns the response body into an RSS
        // object.
        return new RestAdapter.Builder().setEndpoint(getString(endpoint))
                .setConverter(new SimpleXMLConverter()).build().create(HammerFeedInterface.class);
    }

    /**
     * Stores the items not stored yet, each with its categories, then has the list rebuilt.
     */
    @Override
    public void success(RSS rss, Response response) {
        for (RSS.Item item : rss.channel.items) {
            // Deduplicates by guid against the database. Because store saves at once, a guid
            // repeated inside one response is also stored only once, and a second refresh of the
            // same six items adds none.
            if (FeedItemDb.find(FeedItemDb.class, "guid = ?", item.guid).isEmpty()) {
                store(item, rss.channel.title);
            }
        }
        // Posted once per successful feed, so two posts follow a full refresh.
        EventBus.getDefault().post(new NewsEvent("refresh"));
    }

    /**
     * A feed that can't be fetched leaves what is stored as it is.
     */
    @Override
    public void failure(RetrofitError error) {
        // Nothing is stored or posted on failure, so the list keeps showing the stored items.
        Log.w(TAG, "Feed not fetched: " + error.getMessage());
    }

    private void store(RSS.Item item, String feedTitle) {
        FeedItemDb feedItem = new FeedItemDb();
        feedItem.setGuid(item.guid);
        feedItem.setTitle(item.title);
        feedItem.setLink(item.link);
        feedItem.setDescription(item.description);
        try {
            // A missing pubDate or text that does not match the pattern throws; the catch leaves
            // both date fields unset and the item is still saved.
            Date date = rfc822.parse(item.pubDate);
            feedItem.setPubDate(date);
            feedItem.setPubDatetime(sqlDatetime.format(date));
        } catch (Exception e) {
            Log.w(TAG, "No date for " + item.guid);
        }
        // The item is saved before its categories; the categories point back to it by guid, with
        // the feed's title kept alongside.
        feedItem.save();
        // An item with no category elements gets no FeedCategory row.
        for (String name : item.categories) {
            FeedCategory category = new FeedCategory();
            category.setCategory(name);
            category.setFeedGuid(item.guid);
            category.setFeedTitle(feedTitle);
            category.save();
        }
    }
}
