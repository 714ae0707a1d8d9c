/*
 * Preference screen built from R.xml.pref_settings. Tapping "category_preference" opens a
 * multi-choice dialog of every distinct feed category except "Uncategorized", pre-checks those
 * saved as SelectedCategory rows, and replaces the saved rows with the new choice;
 * HorizontalNewsListFragment reads those rows to pick its rows. A change to "push_notification" is
 * copied to the current Parse installation's "notifyMe" field, and the change listener is attached
 * only between onResume and onPause.
 */
package com.garredor.android.hammer.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.jenzz.materialpreference.Preference;
import com.garredor.android.hammer.R;
import com.garredor.android.hammer.rest.models.FeedCategory;
import com.garredor.android.hammer.rest.models.SelectedCategory;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private boolean push_pref;

    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        addPreferencesFromResource(R.xml.pref_settings);

        // Cast to the material-preference class; its click listener still uses the framework
        // Preference interface.
        Preference category_preference = (Preference)findPreference("category_preference");

        category_preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                // Both lists are read again on every click so the dialog reflects the current
                // database.
                List<SelectedCategory> sel = SelectedCategory.listAll(SelectedCategory.class);
                List<FeedCategory> feedCategories = getCategoryList();
                String[] choices = new String[feedCategories.size()];
                String[] selections = new String[sel.size()];

                for(int i = 0; i < sel.size(); i++) {
                    selections[i] =  sel.get(i).getCategory();
                }
                List<Integer> indices = new ArrayList<>();

                Log.i("CHOICES SIZE", String.valueOf(feedCategories.size()));

                for(int i = 0; i < feedCategories.size(); i++) {
                    choices[i] = feedCategories.get(i).getCategory();
                    // Membership uses case-sensitive equals; e.g. saved "Sports" with choices
                    // ["News","Sports"] gives indices [1], so only Sports starts checked.
                    if(Arrays.asList(selections).contains(feedCategories.get(i).getCategory())) {
                        indices.add(i);
                    }
                }

                Integer[] selected = indices.toArray(new Integer[indices.size()]);

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.pref_header_category_preference)
                        .items(choices)
                        .itemsCallbackMultiChoice(selected, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // All previous selections are deleted before the checked items are
                                // saved one row each, so confirming with nothing checked leaves no
                                // selection and the news list shows its no-content text.
                                SelectedCategory.deleteAll(SelectedCategory.class);
                                    for (int i = 0; i < which.length; i++) {
                                    Log.i("INDEX", String.valueOf(which[i]));
                                    Log.i("STR",text[i].toString());


                                    SelectedCategory s = new SelectedCategory();
                                    s.setCategory(text[i].toString());
                                    s.save();


                                }
                                // Returning true lets the dialog accept the changed checks.
                                return true; // allow selection
                            }
                        })
                        .positiveText(R.string.ok_button)
                        .show();
                // Reports the click as not consumed by this listener.
                return false;
            }

        });




        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_settings, menu);
        // Hides every item of menu_settings, then asks the activity to rebuild its options menu.
        for(int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i("CHANGED", key);
        if(key.equalsIgnoreCase("push_notification")) {
            // Defaults to true when the key has no stored value.
            boolean push = sharedPreferences.getBoolean(key, true);
            Log.i("PUSH", String.valueOf(push));
            ParseInstallation p = ParseInstallation.getCurrentInstallation();

            p.put("notifyMe", push);
            // Saves asynchronously without a callback, so a failed save is not reported here.
            p.saveInBackground();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so changes are only handled while the screen is in
        // the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public List<FeedCategory> getCategoryList() {
        // Leaves out "Uncategorized", which the news list never shows as a row anyway.
        String query = "SELECT DISTINCT CATEGORY FROM FEED_CATEGORY WHERE CATEGORY != 'Uncategorized' ORDER BY category collate nocase";
        return FeedCategory.findWithQuery(FeedCategory.class, query);
    }
}
