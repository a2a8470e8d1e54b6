/*
 * Feeds a toolbar spinner with KeyValue entries, added through add and cleared through clear, and
 * shows each entry's key as its label. The closed spinner and its drop-down list inflate different
 * layouts. A string tag on each row view tells them apart, so a recycled view of the other kind is
 * inflated anew instead of reused.
 */
package com.dalvifen.dictbox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class SortOptionAdapter extends BaseAdapter {

    /**
     * Entries are kept in the order they were added, and a position indexes straight into this
     * list.
     */
    private List<KeyValue> items = new ArrayList<KeyValue>();
    LayoutInflater inflater;

    public SortOptionAdapter() {
        DictBoxApp myApp = DictBoxApp.getInstance();
        // The inflater uses the application context from the app singleton, so the constructor
        // needs no context argument.
        inflater = LayoutInflater.from(myApp.getApplicationContext());
    }

    public void clear() {
        items.clear();
    }

    public void add(KeyValue item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        // A position at or past the end returns null instead of throwing.
        if (position < items.size())
            return items.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so a given entry's id changes after clear and add.
        return position;
    }

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, parent,
                    false);
            convertView.setTag("DROPDOWN");
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(getLabel(position));
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_actionbar, parent,
                    false);
            convertView.setTag("NON_DROPDOWN");
        }

        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(getLabel(position));
        return convertView;
    }

    private String getLabel(int position) {
        // Any position outside the list yields an empty label; for example, position 3 with three
        // entries shows "".
        return position >= 0 && position < items.size() ? items.get(position).key : "";
    }

}
