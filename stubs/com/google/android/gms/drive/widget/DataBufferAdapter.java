// Stand-in for Google Drive (legacy API) widget.DataBufferAdapter: a list adapter over Drive entries; clearItems
// empties it and addItems appends the entries of a buffer.
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DataBufferAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int resource;
    private final List<T> items = new ArrayList<>();

    public DataBufferAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(Iterable<? extends T> buffer) {
        for (T item : buffer) {
            items.add(item);
        }
        notifyDataSetChanged();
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

    /** A row of the given layout whose text view shows the entry. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        ((TextView) view).setText(String.valueOf(getItem(position)));
        return view;
    }
}
