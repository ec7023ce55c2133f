/*
 * Feeds a Spinner from a list, with both paths going through bind. getView draws the closed
 * spinner with the platform's simple_spinner_item layout, and getDropDownView draws each open
 * choice with simple_spinner_dropdown_item.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A Spinner's choices, each shown by its toString().
 */
public class SpinnerAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * This is the caller's list itself, not a copy, so changes to it show on the next redraw.
     */
    private final List<T> items;

    public SpinnerAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when given one; both platform layouts are a single TextView,
        // which makes the cast hold.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        // String.valueOf shows a null item as the text null instead of throwing.
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
