/*
 * Stand-in for com.jenzz.materialpreference, which no registry serves: its preference as the plain
 * framework one, without the material look.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
