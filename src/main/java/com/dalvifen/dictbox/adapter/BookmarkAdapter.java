/*
 * Shows word-list entries as rows and marks with a tick the one whose file name matches a
 * selection kept in the app preferences. The selection is loaded when the adapter is built and
 * again on refresh. getView then compares each item's fileNameSave against it, using the items and
 * inflater that WordListAdapter provides.
 */
package com.dalvifen.dictbox.adapter;

import android.util.Log;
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

public class BookmarkAdapter extends WordListAdapter {
    /**
     * File name of the chosen list; a row gets the tick only when its fileNameSave equals this
     * string exactly.
     */
    String selection;

    public BookmarkAdapter(List<WordListItem> items) {
        super(items);
        selection = loadSelection();
        Log.d("TAG", "wordListNotification" + selection);

    }

    /**
     * Only reloads the selection and does not redraw anything itself, so rows already on screen
     * keep their old tick until they are drawn again.
     */
    public void refresh() {
        selection = loadSelection();
    }

    /**
     * Returns the stored selection, or "History" when the key is absent, and in that case also
     * writes "History" back so later reads find a value; a failed write is only printed.
     */
    public String loadSelection() {
        String defaultSelection = "History";

        if (DictBoxApp.getPreferences().has(Config.wordListNotificationKey)) {
            defaultSelection = DictBoxApp.getPreferences().optString(
                    Config.wordListNotificationKey);
        }

        else {
            try {
                DictBoxApp.getPreferences().put(Config.wordListNotificationKey,
                        defaultSelection);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defaultSelection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_bookmark,
                    parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.tv_word);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);
        // A recycled row may have had the icon set to GONE earlier, so it is made visible first
        // and then hidden again if this item is not the selection.
        imgView.setVisibility(View.VISIBLE);
        if (items.get(position).fileNameSave.equals(selection)) {
            imgView.setImageResource(R.drawable.ic_action_tick);
        }

        else {
            imgView.setVisibility(View.GONE);
        }
        textView.setText(items.get(position).title);
        return convertView;
    }
}
