/*
 * Shows news as one horizontally scrolling row per user-selected category, built from the local
 * database. getCategorySelection turns the saved SelectedCategory rows into a quoted SQL IN list,
 * and getCategoryList uses it to fetch the matching distinct categories. refreshList or searchList
 * then queries each category's feed items and adds a row for every non-empty category except
 * "Uncategorized". refreshList runs once from onCreateView and again on each "refresh" NewsEvent,
 * and the search box rebuilds the same rows filtered by title or description. Tapping an item
 * posts a "select" NewsEvent carrying it.
 */
package com.garredor.android.hammer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.garredor.android.hammer.R;
import com.garredor.android.hammer.adapters.HorizontalFeedAdapter;
import com.garredor.android.hammer.events.NewsEvent;
import com.garredor.android.hammer.rest.models.FeedCategory;
import com.garredor.android.hammer.rest.models.FeedItemDb;
import com.garredor.android.hammer.rest.models.SelectedCategory;
import com.garredor.android.hammer.ui.HorizontalNewsScrollView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class HorizontalNewsListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;

    /**
     * The Adapter which will be used to populate the ListView/GridView with
     * Views.
     */
    private HorizontalFeedAdapter mAdapter;
    private TwoWayView twoWayView,twoWayView1;
    /**
     * Holds one HorizontalNewsScrollView per shown category; mNoContent replaces it when no
     * category matches the selection.
     */
    LinearLayout mContainer;
    TextView mNoContent;
    List<HorizontalNewsScrollView> mHorizontalNewsScrollViewList;
    /**
     * After a rebuild, mData and mAdapter hold only the last category's items and adapter, since
     * each loop pass overwrites them.
     */
    List<FeedItemDb> mData;
    List<FeedCategory> mCategoryList;
    SearchView mSearchView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HorizontalNewsListFragment.
     */
    public static HorizontalNewsListFragment newInstance(String param1, String param2) {
        HorizontalNewsListFragment fragment = new HorizontalNewsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HorizontalNewsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_news_scroll, container, false);


        mContainer = (LinearLayout) view.findViewById(R.id.scrollcontainer);
        mNoContent = (TextView) view.findViewById(R.id.nocontent);
        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        // This adapter is replaced by a fresh one for every row in refreshList and searchList.
        mAdapter = new HorizontalFeedAdapter(getActivity());
        mSearchView.setVisibility(View.GONE);
        mSearchView.setIconifiedByDefault(false);
        // refreshList needs mContainer and mNoContent, so it must run after the findViewById calls
        // above.
        refreshList();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting and typing both rebuild every row with new queries; returning false
                // leaves SearchView's default handling in place.
                searchList(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchList(s);
                return false;
            }
        });

        return view;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers onEvent with the default EventBus. The unregister calls in onPause, onDetach
        // and onDestroy stop delivery once the fragment leaves the foreground; onResume registers
        // again when it comes back.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first item already in the menu, then adds always-shown refresh and settings
        // items; getItem(0) requires the menu to hold at least one item when this runs.
        if(menu.getItem(0).isVisible())
            menu.getItem(0).setVisible(false);
        MenuItem menuItem = menu.add(0, R.id.action_refresh_feed, 0, R.string.action_refresh).setIcon(R.drawable.ic_refresh_white_36dp);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        menuItem = menu.add(0, R.id.action_settings, 0, R.string.action_settings).setIcon(R.drawable.ic_settings_white_36dp);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Reached through EventBus's onEvent naming convention; only "refresh", in any letter case, is
     * acted on, so "select" events posted by this fragment are ignored here.
     */
    public void onEvent(NewsEvent ne) {
        if(ne.getCommand().equalsIgnoreCase("refresh")) {
            refreshList();
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated has registered already unless the fragment was paused since.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because every row's adapter is a HorizontalFeedAdapter filled with
        // FeedItemDb lists.
        EventBus.getDefault().post(new NewsEvent("select",(FeedItemDb) parent.getItemAtPosition(position)));
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // mNoContent is null until onCreateView has run, hence the check.
        if (mNoContent != null) {
            mNoContent.setText(emptyText);
        }
    }

    public void searchList(String s) {

        // Wraps the text in % wildcards so LIKE matches it anywhere, e.g. "rain" becomes "%rain%"
        // and matches "Heavy rainfall".
        String q = "%" +s +"%";
        mCategoryList = getCategoryList();
        Log.i("CAT NUM", String.valueOf(mCategoryList.size()));

        // Old rows are cleared first so repeated searches or refreshes do not stack duplicate
        // rows.
        mContainer.removeAllViews();
        if(mCategoryList.size() > 0 ) {
            mNoContent.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            for(int r = 0; r < mCategoryList.size(); r++) {
                Log.i("CAT", mCategoryList.get(r).getCategory());
                // One query per category with values bound through ? parameters; search sorts by
                // pub_date, whereas refreshList sorts by date(pub_datetime).
                mData = FeedItemDb.findWithQuery(FeedItemDb.class, "SELECT * FROM FEED_ITEM_DB AS FD JOIN FEED_CATEGORY AS FC ON FD.GUID = FC.FEED_GUID WHERE FC.CATEGORY = ? AND (title LIKE ? OR description LIKE ? ) ORDER BY pub_date desc", mCategoryList.get(r).getCategory(), q, q);
                HorizontalNewsScrollView hv = new HorizontalNewsScrollView(getActivity());
                mAdapter = new HorizontalFeedAdapter(getActivity());
                mAdapter.setData(mData);
                hv.setTitle(mCategoryList.get(r).getCategory());
                hv.setAdapter(mAdapter);
                hv.setOnItemClickListener(this);

                // Rows with no matches and the "Uncategorized" row are built but never added; if
                // every row is dropped, the container stays visible but empty and mNoContent stays
                // hidden.
                if(mData.size() > 0 && !mCategoryList.get(r).getCategory().equalsIgnoreCase("Uncategorized"))
                    mContainer.addView(hv);
            }
        }
        else {
            mContainer.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
        }
    }

    public void refreshList() {
        Log.i("NEWS", "REFRESH");
        mCategoryList = getCategoryList();
        Log.i("CAT NUM", String.valueOf(mCategoryList.size()));
        mContainer.removeAllViews();
        if(mCategoryList.size() > 0 ) {
            mNoContent.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            for(int r = 0; r < mCategoryList.size(); r++) {
                Log.i("CAT", mCategoryList.get(r).getCategory());
                // Same per-category join as searchList, without the text filter.
                mData = FeedItemDb.findWithQuery(FeedItemDb.class, "SELECT * FROM FEED_ITEM_DB AS FD JOIN FEED_CATEGORY AS FC ON FD.GUID = FC.FEED_GUID WHERE FC.CATEGORY = ? ORDER BY date(pub_datetime) desc", mCategoryList.get(r).getCategory());
                HorizontalNewsScrollView hv = new HorizontalNewsScrollView(getActivity());
                mAdapter = new HorizontalFeedAdapter(getActivity());
                mAdapter.setData(mData);
                hv.setTitle(mCategoryList.get(r).getCategory());
                hv.setAdapter(mAdapter);
                hv.setOnItemClickListener(this);
                if(mData.size() > 0 && !mCategoryList.get(r).getCategory().equalsIgnoreCase("Uncategorized") )
                    mContainer.addView(hv);
            }
        }
        else {
            mContainer.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
        }
    }

    public List<FeedCategory> getCategoryList() {

        // For saved categories A and B'C this yields 'A','B''C', ready to splice into the IN list.
        String in = getCategorySelection();

        // With nothing selected the IN list is empty, which SQLite accepts as matching no rows, so
        // the callers show the no-content text.
        String query = "SELECT DISTINCT CATEGORY FROM FEED_CATEGORY WHERE CATEGORY IN ( " + in  + " ) ORDER BY category collate nocase";
        return FeedCategory.findWithQuery(FeedCategory.class, query);
    }

    public String getCategorySelection() {
        // Reads every row that SettingsFragment's category dialog saved.
        List<SelectedCategory> sel = SelectedCategory.listAll(SelectedCategory.class);

        StringBuilder sb = new StringBuilder();
        if(sel.size() > 0) {
            String s;
            for(int i = 0; i < sel.size(); i++) {
                // quote as SQL string literal, doubling embedded single quotes
                s = "'" + String.valueOf(sel.get(i).getCategory()).replace("'", "''") + "'";
                sb.append(s);
                // Adds a comma between entries but none after the last one.
                if(i != sel.size() -1)
                    sb.append(",");

            }
        }

        return sb.toString();

    }



}
