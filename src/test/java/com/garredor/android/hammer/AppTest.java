/*
 * Runs the whole app under Robolectric against a local Python HTTP server that serves the feed
 * files from stubs/feeds on port 8089. setUp starts the server and waits until the port accepts
 * connections, and the test registers itself on the default EventBus to count "refresh" events,
 * one per fetched feed. start launches MainActivity and waits for both feeds, so each test begins
 * with six stored items. Categories are chosen by saving SelectedCategory rows, and the helpers
 * read the screen back as text rows, tap menu actions and preferences, and deliver pushes.
 * tearDown destroys every started activity, stops the server and resets Parse, in that order, so
 * the next test starts from scratch.
 */
package com.garredor.android.hammer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garredor.android.hammer.events.NewsEvent;
import com.garredor.android.hammer.fragments.HorizontalNewsListFragment;
import com.garredor.android.hammer.fragments.SettingsFragment;
import com.garredor.android.hammer.receivers.PushReceiver;
import com.garredor.android.hammer.rest.models.FeedCategory;
import com.garredor.android.hammer.rest.models.FeedItemDb;
import com.garredor.android.hammer.rest.models.SelectedCategory;
import com.garredor.android.hammer.ui.HorizontalNewsScrollView;
import com.garredor.android.hammer.utils.StringUtils;
import com.parse.ParseInstallation;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the app, each from its start under Robolectric, with the feed stand-in serving
 * stubs/feeds: three items from one feed and three from the other.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The application context is reused to send broadcasts, read preferences and reach the
     * notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every activity a test starts, so tearDown can destroy each one and take it off the EventBus.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private Process feedServer;
    /**
     * Counts "refresh" events; start and refresh taps wait on it growing by two.
     */
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        // Needs python3 on the path. The server binds to loopback only, and its output is
        // discarded so the process never blocks on a full pipe.
        feedServer = new ProcessBuilder("python3", "-m", "http.server", "8089", "--bind", "127.0.0.1",
                "--directory", "stubs/feeds").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The process may not be listening yet when start returns; this polls with a socket
        // connect for up to about five seconds.
        await(() -> {
            try (Socket socket = new Socket("localhost", 8089)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // Activities post on the same default bus, so this test sees their "refresh" events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered first, so the shared bus does not keep calling this instance after the test
        // ends.
        EventBus.getDefault().unregister(this);
        for (ActivityController<MainActivity> controller : started) {
            // Destroy runs MainActivity.onDestroy, which unregisters it from the bus; without it,
            // activities from earlier tests would still handle events.
            controller.pause().stop().destroy();
        }
        // waitFor makes sure the port is released before the next setUp starts a new server on it.
        feedServer.destroy();
        feedServer.waitFor();
        // Without the reset, the next test's Application.onCreate would call Parse.initialize a
        // second time in the same sandbox.
        ParseReset.reset();
    }

    public void onEvent(NewsEvent ne) {
        if (ne.getCommand().equals("refresh")) {
            refreshes++;
        }
    }

    @Test
    public void homeShowsARowPerSelectedCategoryOrTheNoContentText() {
        // No categories are selected yet, so the list shows the no-content text and hides the rows
        // container.
        MainActivity activity = start(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nocontent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollcontainer).getVisibility());

        // "Uncategorized" matches no stored category, so only Business and Tech get rows; the
        // expected list puts Business first even though Tech was selected first.
        select("Uncategorized", "Tech", "Business");
        // A posted "refresh" rebuilds the list from the database without fetching anything.
        EventBus.getDefault().post(new NewsEvent("refresh"));
        assertEquals(View.GONE, activity.findViewById(R.id.nocontent).getVisibility());
        assertEquals(Arrays.asList("Business: Markets close higher", "Tech: Tablet rumours, Phones get faster"), rows(activity));

        // Pause and resume must not lose the list; selecting World then adds a third row.
        started.get(0).pause().resume();
        select("World");
        EventBus.getDefault().post(new NewsEvent("refresh"));
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void refreshStoresEachItemOnceAndSurvivesAServerThatIsDown() throws Exception {
        select("Tech");
        MainActivity activity = start(null);
        // Six items are three per feed; six category rows means one item carries two categories
        // and one none, which the next two checks pin down.
        assertEquals(6, FeedItemDb.count(FeedItemDb.class, null, null));
        assertEquals(6, FeedCategory.count(FeedCategory.class, null, null));
        assertEquals(1, FeedCategory.count(FeedCategory.class, "feed_guid = ? AND category = ?", new String[]{"hammer-1", "Mobile"}));
        assertEquals(0, FeedCategory.count(FeedCategory.class, "feed_guid = ?", new String[]{"bbc-3"}));

        tapAction(activity, R.id.action_refresh_feed);
        // start already waited for two events, so four means both feeds answered the tap.
        await(() -> refreshes == 4);
        // Same counts after a second fetch: success skips every guid already stored.
        assertEquals(6, FeedItemDb.count(FeedItemDb.class, null, null));
        assertEquals(6, FeedCategory.count(FeedCategory.class, null, null));

        feedServer.destroy();
        feedServer.waitFor();
        tapAction(activity, R.id.action_refresh_feed);
        // With the server down both requests fail, giving one warning each. Since the item dates
        // gave no "No date" warnings at start, exactly two entries are expected.
        await(() -> ShadowLog.getLogsForTag("MAIN").size() == 2);
        assertEquals(2, ShadowLog.getLogsForTag("MAIN").size());
        assertEquals(6, FeedItemDb.count(FeedItemDb.class, null, null));
        // The stored items still fill the Tech row after the failed refresh.
        assertEquals(Arrays.asList("Tech: Tablet rumours, Phones get faster"), rows(activity));
    }

    @Test
    public void tappingAnItemOpensItsLink() {
        select("Tech", "World");
        MainActivity activity = start(null);
        LinearLayout container = activity.findViewById(R.id.scrollcontainer);
        TwoWayView firstRow = container.getChildAt(0).findViewById(R.id.horizontalscroll);
        // Tech sorts before World, so the first row is Tech; position 1 is its second item,
        // "Phones get faster", whose link must open.
        firstRow.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost:8089/hammer/phones-get-faster", opened.getDataString());
    }

    @Test
    public void searchKeepsTheItemsThatHoldTheText() {
        select("Tech", "World");
        MainActivity activity = start(null);
        SearchView search = activity.findViewById(R.id.searchView);
        // None of the shown titles contains "chips", yet Phones get faster is kept, so the search
        // also matches text outside the title; World drops out because nothing in it matches.
        search.setQuery("chips", false);
        assertEquals(Arrays.asList("Tech: Phones get faster"), rows(activity));
        // An empty query brings back every row and item.
        search.setQuery("", false);
        assertEquals(Arrays.asList("Tech: Tablet rumours, Phones get faster", "World: Rain across the north"), rows(activity));
    }

    @Test
    public void settingsActionShowsSettingsAndBackReturns() {
        MainActivity activity = start(null);
        assertTrue(openSettings(activity) instanceof SettingsFragment);
        activity.onBackPressed();
        // Idling runs the queued back-stack pop before the shown fragment is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HorizontalNewsListFragment);
    }

    @Test
    public void chosenCategoriesReplaceTheSavedOnes() {
        select("World");
        MainActivity activity = start(null);
        // Preference 0 opens the category dialog, listing each distinct stored category once in
        // sorted order: four names from six category rows.
        click((SettingsFragment) openSettings(activity), 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        Adapter items = dialog.getListView().getAdapter();
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            choices.add(items.getItem(i).toString());
        }
        assertEquals(Arrays.asList("Business", "Mobile", "Tech", "World"), choices);
        // Index 3 is World, ticked because it was saved before start.
        assertArrayEquals(new Integer[]{3}, dialog.getSelectedIndices());

        // Indices 0 and 2 are Business and Tech; confirming replaces the saved World, so its row
        // goes.
        dialog.setSelectedIndices(new Integer[]{0, 2});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Business: Markets close higher", "Tech: Tablet rumours, Phones get faster"), rows(activity));
    }

    @Test
    public void pushSwitchIsCopiedToTheInstallation() {
        SettingsFragment settings = (SettingsFragment) openSettings(start(null));
        // Preference 1 is the push switch; starting on, one click turns notifyMe off and a second
        // turns it back on.
        click(settings, 1);
        assertFalse(ParseInstallation.getCurrentInstallation().getBoolean("notifyMe"));
        click(settings, 1);
        assertTrue(ParseInstallation.getCurrentInstallation().getBoolean("notifyMe"));
    }

    @Test
    public void pushShowsANotificationAsTheSettingsSay() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(app);
        // Sound keeps its default while vibration is off, so defaults holds only DEFAULT_SOUND and
        // no vibrate pattern is set.
        spref.edit().putBoolean("push_notification_vibrate", false).commit();
        push("{\"alert\":\"Storm warning\",\"title\":\"Hammer\"}");
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Storm warning", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_hammer_logo_48dp_red, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
        assertNull(notification.vibrate);

        // Cleared so that get(0) below is the notification from the next push.
        notifications.cancelAll();
        spref.edit().putBoolean("push_notification_vibrate", true).putBoolean("push_notification_sound", false).commit();
        push("{\"alert\":\"Storm warning\",\"title\":\"Hammer\"}");
        notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
        assertNull(notification.sound);

        notifications.cancelAll();
        // With push_notification off, a push posts no notification.
        spref.edit().putBoolean("push_notification", false).commit();
        push("{\"alert\":\"Storm warning\",\"title\":\"Hammer\"}");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void openingAPushOpensItsItemOnce() {
        start(null);
        // The first start fills the database; destroying it leaves only the activity started from
        // the push, so started.get(0) below is that one.
        started.remove(0).pause().stop().destroy();
        // The receiver starts MainActivity first, and resuming it opens bbc-2's link once.
        List<Intent> home = open("{\"alert\":\"Read this\",\"post_id\":\"bbc-2\"}");
        assertEquals(MainActivity.class.getName(), home.get(0).getComponent().getClassName());
        MainActivity activity = start(home.get(0));
        assertEquals("http://localhost:8089/bbc/markets", shadowOf(activity).getNextStartedActivity().getDataString());
        // A second resume opens nothing, since onResume removed the request.
        started.get(0).pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An unknown post_id finds no item, so nothing opens.
        open("{\"alert\":\"Read this\",\"post_id\":\"none\"}");
        started.get(0).pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void publicCalls() {
        HorizontalNewsScrollView row = new HorizontalNewsScrollView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.scrollHeight, "5").build());
        row.setTitle("Tech");
        assertEquals("Tech", ((TextView) row.findViewById(R.id.horizontaltitle)).getText().toString());

        MainActivity activity = start(null);
        ((HorizontalNewsListFragment) shown(activity)).setEmptyText("Nothing yet");
        assertEquals("Nothing yet", ((TextView) activity.findViewById(R.id.nocontent)).getText().toString());

        // The expected result is "last", not "firstlast", from nested div and p tags.
        assertEquals("last", StringUtils.stripHtml("<div>first</div><div><p>last</p></div>"));
    }

    /** Starts the app as the launcher, or with the given intent, and waits until both feeds are in. */
    private MainActivity start(Intent intent) {
        // Measured before starting, so the wait counts only this activity's two feed responses.
        int before = refreshes;
        // setup runs create, start and resume, which is where the feeds are requested and any push
        // request is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        // If the feeds never arrive, await gives up after its tries and a later assertion fails
        // instead.
        await(() -> refreshes >= before + 2);
        return controller.get();
    }

    private static void await(BooleanSupplier done) {
        // Up to 200 rounds of idling the main looper and sleeping 25 ms, about five seconds, so
        // callbacks from Retrofit's threads get to run on the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs work queued after the condition turned true.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Saving the same name twice stores two rows.
     */
    private static void select(String... categories) {
        for (String category : categories) {
            SelectedCategory selected = new SelectedCategory();
            selected.setCategory(category);
            selected.save();
        }
    }

    private Intent pushIntent(String action, String data) {
        // The package limits the broadcast to this app's receivers; the channel extra goes with
        // the JSON payload as Parse sends it.
        return new Intent(action).setPackage(app.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data)
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_CHANNEL, "news");
    }

    private void push(String data) {
        app.sendBroadcast(pushIntent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE, data));
        // Idling lets the receiver run and post its notification before the test reads it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens a push as Parse does when the user taps it, and returns the activities that it starts:
     * Robolectric does not record activities started as a task stack.
     */
    private List<Intent> open(String data) {
        // This local list hides the started field, so the activities captured here are not torn
        // down by tearDown.
        List<Intent> started = new ArrayList<>();
        new PushReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                started.addAll(Arrays.asList(intents));
                // The intents are only recorded; none of them is started.
                return 0;
            }
        }, pushIntent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN, data));
        return started;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Fragment openSettings(MainActivity activity) {
        tapAction(activity, R.id.action_settings);
        return shown(activity);
    }

    /** Taps the visible action with this id in the menu that the activity and its fragments fill. */
    private static void tapAction(MainActivity activity, int id) {
        // onCreatePanelMenu lets the activity and its fragments each add their items to the menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so an action that a fragment hides cannot be tapped.
            if (menu.getItem(i).getItemId() == id && menu.getItem(i).isVisible()) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Fails the test if no visible item has this id.
        throw new AssertionError("no action " + id);
    }

    /** Clicks a preference in the settings list, as a tap on it does. */
    private static void click(SettingsFragment settings, int position) {
        ListView list = settings.getListView();
        // getView builds the row view that a real tap would pass along; the position doubles as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Each row as "Title: first item, second item", from what the row's views show. */
    private static List<String> rows(MainActivity activity) {
        LinearLayout container = activity.findViewById(R.id.scrollcontainer);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < container.getChildCount(); r++) {
            StringBuilder row = new StringBuilder(((TextView) container.getChildAt(r).findViewById(R.id.horizontaltitle)).getText());
            TwoWayView items = container.getChildAt(r).findViewById(R.id.horizontalscroll);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                // For example, a Tech row with two items reads "Tech: Tablet rumours, Phones get
                // faster".
                row.append(i == 0 ? ": " : ", ").append(((TextView) items.getAdapter().getView(i, null, items)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
