/*
 * Lists quick-navigation targets in a dialog and forwards the tapped target to a JumpToListener.
 * onCreateView builds displayItems as Category rows in a fixed order and hands them to a
 * QuickNavAdapter, so a list position maps straight back to displayItems in onItemClick. jumpItems
 * must be set before the view is created; it is read only there.
 */
package com.dalvifen.dictbox.wordlist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.DictMeaning;
import com.dalvifen.dictbox.adapter.QuickNavAdapter;
import com.dalvifen.dictbox.model.Category;

import java.util.ArrayList;
import java.util.List;

public class JumpToDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    JumpToListener listener;

    public void setListener(JumpToListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty leaves out the whole dictionary section, header included.
     */
    List<DictMeaning> jumpItems;
    /**
     * Rebuilt on every onCreateView; onItemClick indexes it by list position, so it must stay the
     * same list the adapter was given.
     */
    List<Category> displayItems;


    public void setJumpItems(List<DictMeaning> jumpItems) {
        this.jumpItems = jumpItems;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setTitle("Jump to");
        TextView title = (TextView) getDialog().findViewById(android.R.id.title);
        if (title != null) {
            title.setPadding(15, 15, 15, 15);
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        View rootView = inflater.inflate(R.layout.activity_item_lists, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);

        displayItems = new ArrayList<>();

        // The two fixed rows always come first. Example: with two jump items the list is manage at
        // 0, web at 1, the header at 2, then the two dictionaries at 3 and 4.
        Category item = new Category(5, "Manage Dictionaries");
        displayItems.add(item);

        item = new Category(4, "Web Dictionaries");
        displayItems.add(item);


        // The header row with id 1 is added only when there is at least one dictionary; it has no
        // case in onItemClick, so tapping it does nothing.
        if (jumpItems != null && jumpItems.size() > 0) {
            item = new Category(1, "Dictionaries");
            displayItems.add(item);

            for (DictMeaning dictItem : jumpItems) {
                // Each dictionary row carries the dictionary's name and its id as the third
                // Category argument; onItemClick later sends the row's description field to the
                // listener.
                item = new Category(3, dictItem.dict.getName(), dictItem.dict.getId());
                displayItems.add(item);
            }
        }

        QuickNavAdapter adapter = new QuickNavAdapter(displayItems);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        int width = (int) DictBoxUtils.dpToPx(400);
        if(DictBoxUtils.screenType != DictBoxUtils.PHONE_INCH) {
            width = (int) DictBoxUtils.dpToPx(400);
        }
        else {
            width = (int) DictBoxUtils.dpToPx(300);
        }
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category item = displayItems.get(position);
        // Cases 3, 4 and 5 dismiss even when no listener is set; any other id leaves the dialog
        // open with no callback.
        switch (item.id) {
            case 4:
                if (listener != null) {
                    listener.onWebDictionaries();
                }
                dismiss();
                break;
            case 5:
                if (listener != null) {
                    listener.onManageDictionaries();
                }
                dismiss();
                // show manage dictionaries
                break;


            case 3: {
                if (listener != null) {
                    listener.onJumpToDictionary(item.description);
                }
                dismiss();
            }
            break;

        }
    }


    /**
     * Each callback is made before dismiss, while the dialog is still showing.
     */
    public interface JumpToListener {
        public void onJumpToDictionary(String dictCode);

        public void onWebDictionaries();

        public void onManageDictionaries();
    }
}
