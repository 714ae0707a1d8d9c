/*
 * Applies the user's notification settings to Parse push messages, all read from default shared
 * preferences. onReceive drops a push entirely when "push_notification" is false; otherwise the
 * Parse base class goes on to handle it, building the notification through getNotification. There,
 * Parse's defaults are cleared and sound and vibration are added back according to two more
 * preference flags. When a notification is opened, onPushOpen logs the payload and saves any
 * "post_id" value under "display_request" before handing off to the base class. Icons are picked
 * by platform version.
 */
package com.garredor.android.hammer.receivers;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garredor.android.hammer.R;
import com.parse.ParsePushBroadcastReceiver;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This receiver picks up Parse push notifications
 */
public class PushReceiver extends ParsePushBroadcastReceiver {
    private static final String TAG = "PUSHRECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a user who never touched the setting still gets pushes.
        boolean notifyMe = spref.getBoolean("push_notification", true);

        if (notifyMe) {
            // Skipping the base call means nothing is shown and no further receive handling runs.
            super.onReceive(context, intent);
        }
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {

        // Built by Parse with its own defaults; may be null, hence the check below.
        Notification notification = super.getNotification(context, intent);

        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
        // Both default to true when unset, matching the on/off default above.
        boolean pushSound = spref.getBoolean("push_notification_sound", true);
        boolean pushVibrate = spref.getBoolean("push_notification_vibrate", true);

        try {
            if (notification != null)
            {
                //remove everything prompted by Parse.
                notification.defaults = 0;

                if (pushSound) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                } else {
                    // Clearing the field also drops any explicit sound the base class attached,
                    // not just the default flag.
                    notification.sound = null;
                }

                if (pushVibrate) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                } else {
                    notification.vibrate = null;
                }
            }

        } catch (Exception e) {
        }
        return notification;
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        String action = null;
        String channel = null;
        JSONObject pushData = null;

        // these are packed up in different extras fields of the intent
        //this is how parse delivers the data- by using extras
        try {
            action = intent.getAction();
            // Parse delivers the channel and the JSON payload as string extras under these keys.
            channel = intent.getExtras().getString("com.parse.Channel");
            // Malformed JSON throws JSONException here, which skips the loop and lands in the
            // catch below.
            pushData = new JSONObject(intent.getExtras().getString("com.parse.Data"));

            Log.d(TAG, "got action " + action + " on channel " + channel + " with:");
            Iterator<String> itr = pushData.keys();//this allows to iterate on push data elements

            while (itr.hasNext()) {
                String key = itr.next();
                Log.d(TAG, "..." + key + " => " + pushData.getString(key));

                // Case-insensitive, so "POST_ID" also matches; if several keys differ only in
                // case, the last one iterated overwrites the saved value.
                if (key.equalsIgnoreCase("post_id")) {
                    SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
                    //put value in the shared prefs to be consumed on the home activity.
                    SharedPreferences.Editor editor = spref.edit();
                    editor.putString("display_request", pushData.getString(key));
                    // commit writes synchronously, so the value is stored before the base class
                    // opens anything.
                    editor.commit();
                }
            }

        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }

        // Runs even after a JSON failure, so opening the notification still gets the base
        // handling.
        super.onPushOpen(context, intent);
    }

    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        // API 21 (Lollipop) and later use ic_stat_hammer_logo_48dp_red; older versions use
        // ic_push_5_small.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_stat_hammer_logo_48dp_red : R.drawable.ic_push_5_small;
    }

    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        // Decoded again from the resource for every notification built.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_5);
    }
}
