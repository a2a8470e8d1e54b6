/*
 * Supplies NamedCount entries to a spinner. The closed view and the drop-down list each use their
 * own layout, and both show the entry's label. Entries are filled through clear and add. A
 * position outside the list gives a null item or an empty label.
 */
package com.dalvifen.dictbox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.NamedCount;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
    private List<NamedCount> entries = new ArrayList<>();
    LayoutInflater inflater;

    public SpinnerAdapter() {
        super();
        inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
    }
    /**
     * The spinner does not show changed entries until the caller notifies the adapter.
     */
    public void clear(){
        entries.clear();
    }
    public void add(NamedCount namedCount) {
        entries.add(namedCount);
    }

    /**
     * Returns the index of the first entry whose count field equals the id, or -1 if no entry
     * matches.
     */
    public int indexOfId(int id){
        for (int i = 0; i < entries.size(); i++){
            if (entries.get(i).count == id){
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return entries.size();
    }
    @Override
    public Object getItem(int position) {
        return position < entries.size() ?  entries.get(position) : null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Views are tagged with their mode, so a view inflated for the closed spinner is never
        // reused as a drop-down row, and a drop-down view is never reused as the closed view.
        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")){
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_dropdown_speakapp, parent, false);
            convertView.setTag("DROPDOWN");
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getLabel(position));

        return convertView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")){
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_actionbar_speakapp, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getLabel(position));

        return convertView;
    }
    private String getLabel(int position){
        return (position >= 0 && position < entries.size()) ? entries.get(position).label : "";
    }
}
