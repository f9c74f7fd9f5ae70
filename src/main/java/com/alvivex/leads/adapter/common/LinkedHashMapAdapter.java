package com.alvivex.leads.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Spinner adapter over a map in its insertion order: each item is the map's entry, and the row
 * shows the entry's value.
 */
public class LinkedHashMapAdapter<K, V> extends ArrayAdapter<Map.Entry<K, V>> {

    public LinkedHashMapAdapter(Context context, int resource, LinkedHashMap<K, V> data) {
        super(context, resource, new ArrayList<Map.Entry<K, V>>(data.entrySet()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ShowValue(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return ShowValue(position, super.getDropDownView(position, convertView, parent));
    }

    private View ShowValue(int position, View row) {
        ((TextView) row).setText(String.valueOf(getItem(position).getValue()));
        return row;
    }
}
