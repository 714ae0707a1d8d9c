package com.garredor.android.hammer.rest.models;

import com.orm.SugarRecord;

/**
 * Model used to persist a category that the user chose to see.
 */
public class SelectedCategory extends SugarRecord<SelectedCategory> {
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
