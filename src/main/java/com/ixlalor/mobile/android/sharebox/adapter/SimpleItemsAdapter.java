/*
 * List adapter that shows each Item by its name in the platform's single-line list row.
 */
package com.ixlalor.mobile.android.sharebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.util.List;

/**
 * One row per item, showing its name.
 */
public class SimpleItemsAdapter extends ArrayAdapter<Item> {

    public SimpleItemsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
    }

    public void populate(List<Item> items) {
        // With auto-notify off, clear and addAll do not each refresh the list. The single
        // notifyDataSetChanged then redraws it once and, as ArrayAdapter does, turns auto-notify
        // back on.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view = (TextView) super.getView(position, convertView, parent);
        // Overrides the text the base adapter takes from toString, which for Item is the long
        // debug form.
        view.setText(getItem(position).name);
        return view;
    }
}
