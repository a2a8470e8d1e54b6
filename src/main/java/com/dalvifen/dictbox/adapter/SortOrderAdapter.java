/*
 * Lists sort options using WordListAdapter's items and inflater, and puts a tick beside the option
 * whose title equals the stored sort order. That order is read once, in the constructor, and
 * defaults to "By Date".
 */
package com.dalvifen.dictbox.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.List;

import org.json.JSONException;

public class SortOrderAdapter extends WordListAdapter {

    public String sortBy = "";
    /**
     * Reads the sort key from the app preferences. When the key is absent, it writes "By Date"
     * under it and returns that value. A JSONException on the write is only printed, and "By Date"
     * is still returned.
     */
    public String loadSortOrder() {
        String sort = "By Date";

        if (DictBoxApp.getPreferences().has(Config.sortByKey)) {
            sort = DictBoxApp.getPreferences().optString(Config.sortByKey);
        } else {

            try {
                DictBoxApp.getPreferences().put(Config.sortByKey,"By Date");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return sort;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.listview_item_bookmark, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.tv_word);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgView);
        imageView.setVisibility(View.VISIBLE);
        // The match is exact and case-sensitive. A row that does not match hides its tick, so a
        // reused view never keeps one.
        if(items.get(position).title.equals(sortBy))
        {

            imageView.setImageResource(R.drawable.ic_action_tick);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }

        textView.setText(items.get(position).title);
        return view;
    }

    public SortOrderAdapter(List<WordListItem> items) {
        super(items);

        sortBy = loadSortOrder();
    }
}
