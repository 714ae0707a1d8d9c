package com.garredor.android.hammer;

import com.orm.SugarApp;
import com.parse.Parse;

/**
 * Starts Sugar's database (through SugarApp) and Parse, whose keys and server are settings.
 */
public class HammerApplication extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server))
                .build());
    }
}
