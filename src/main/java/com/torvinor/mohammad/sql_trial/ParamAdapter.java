package com.torvinor.mohammad.sql_trial;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the indications or parameter values of the dosage dialogs, one text row each.
 */
public class ParamAdapter extends ArrayAdapter<Object> {

    /**
     * Each item is shown through its toString() in the built-in one-line layout. The raw list
     * accepts any element type.
     */
    public ParamAdapter(ArrayList items, Context context) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
