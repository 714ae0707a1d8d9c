/*
 * Feeds a list of stored feed items to a horizontal list view as plain TextViews holding each
 * item's title; setData swaps in a new list and asks the view to redraw.
 */
package com.garredor.android.hammer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garredor.android.hammer.rest.models.FeedItemDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a row's TwoWayView: one text view a feed item, showing its title.
 */
public class HorizontalFeedAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 until setData is called.
     */
    private List<FeedItemDb> data = new ArrayList<>();

    public HorizontalFeedAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FeedItemDb> data) {
        // Keeps the given list itself, so later changes to it show up at the next redraw.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FeedItemDb getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when the list offers one; padding and text are set every time, so
        // a reused view never keeps an old title.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 16, 16, 16);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
