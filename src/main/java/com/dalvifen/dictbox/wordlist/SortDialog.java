/*
 * Shows a sort-order picker as three WordListItem rows, By Word, By Date and By Count, in a
 * SortOrderAdapter. It fills the inherited items field and registers the inherited item click
 * handling, so taps are resolved against these rows by position 0, 1 or 2.
 */
package com.dalvifen.dictbox.wordlist;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.SortOrderAdapter;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.ArrayList;

public class SortDialog extends WordListDialog {
    String tag5 = "SortDialog";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setTitle("Sort By");
        TextView title = (TextView) getDialog().findViewById(android.R.id.title);
        if (title != null) {
            title.setPadding(15, 15, 15, 15);
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        View rootView = inflater.inflate(R.layout.activity_item_lists, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);
        // All three rows have type 5 and an empty file name, so only their position tells them
        // apart.
        items = new ArrayList<>();
        WordListItem item = null;
        item = new WordListItem("By Word", "", 5);
        items.add(item);

        item = new WordListItem("By Date", "", 5);
        items.add(item);

        item = new WordListItem("By Count", "", 5);
        items.add(item);

        SortOrderAdapter adapter = new SortOrderAdapter(items);
        // Passes the inherited title through as the adapter's searchWord.
        adapter.searchWord = this.title;
        listView.setAdapter(adapter);
        return rootView;
    }
}
