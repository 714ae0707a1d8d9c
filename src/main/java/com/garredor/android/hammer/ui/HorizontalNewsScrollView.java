/*
 * Composite view pairing a title TextView with a horizontal TwoWayView list, both inflated from
 * horizontal_scroll_view into this LinearLayout. Every constructor inflates the same layout, sets
 * the list horizontal with an item margin of 2 and finds the title view. The XML constructors also
 * read the scrollHeight attribute through initViews. setTitle stores the text and shows it.
 * setAdapter and setOnItemClickListener pass straight through to the list.
 */
package com.garredor.android.hammer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garredor.android.hammer.R;
import com.garredor.android.hammer.adapters.HorizontalFeedAdapter;

import org.lucasr.twowayview.TwoWayView;

/**
 * Implements a Horizontal news scroller
 */
public class HorizontalNewsScrollView extends LinearLayout {

    private TwoWayView tw;
    private String title = "";
    private TextView titleview;
    /**
     * Filled from the scrollHeight attribute in initViews; stays 0 when built with the code-only
     * constructor.
     */
    private int height = 0;

    /**
     * Code-only path: same inflation as initViews, but no attributes are read and the title text
     * is left as the layout has it.
     */
    public HorizontalNewsScrollView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_view, this);
        tw = (TwoWayView) findViewById(R.id.horizontalscroll);
        tw.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        tw.setItemMargin(2);
        titleview = (TextView)findViewById(R.id.horizontaltitle);

    }

    public HorizontalNewsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public HorizontalNewsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HorizontalNewsScrollView,
                0, 0);

        try {
            // Defaults to 10 when the layout omits it.
            height = a.getInteger(R.styleable.HorizontalNewsScrollView_scrollHeight, 10);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_view, this);
        tw = (TwoWayView) findViewById(R.id.horizontalscroll);
        tw.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        tw.setItemMargin(2);
        titleview = (TextView)findViewById(R.id.horizontaltitle);
        // title is still "" at this point, so this clears any text the layout put in the title
        // view.
        titleview.setText(title);

    }
    public void setTitle(String title){
        this.title = title;
        // Storing the title first keeps it available even when the view is not yet found.
        if(titleview!=null){
            titleview.setText(title);
        }
    }

    public void setAdapter(HorizontalFeedAdapter adapter){
        if(tw != null){
            tw.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        tw.setOnItemClickListener(listener);
    }
}
