package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Online dictionaries in the order of the pages of OnlineActivity: drag a row to reorder, swipe
 * it away (after a confirmation) to drop it, and add more through the language list
 * (DictsLangActivity, DictsOfLangActivity). The list is the JSON array under
 * Config.onlineDictDataKey, entries {"title", "url"}; it is rebuilt from the preferences on every
 * resume and written back on every change.
 */
public class ReOrderActivity extends BannerAdActivity {
    DragSortListView listView;
    ArrayAdapter<String> adapter;
    List<JSONObject> dicts;

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            JSONObject dict = dicts.remove(from);
            dicts.add(to, dict);
            String title = adapter.getItem(from);
            adapter.remove(title);
            adapter.insert(title, to);
            saveDicts();
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            dicts.remove(which);
            adapter.remove(adapter.getItem(which));
            saveDicts();
        }
    };

    private DragSortListView.ConfirmRemoveListener confirmRemoveListener = new DragSortListView.ConfirmRemoveListener() {
        @Override
        public void confirmRemove(final int position) {
            new AlertDialog.Builder(ReOrderActivity.this)
                    .setMessage(getString(R.string.msg_confirm_delete_items) + adapter.getItem(position) + "'?")
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            listView.removeItem(position);
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder_online);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.text_manage_online_dict));

        listView = (DragSortListView) findViewById(R.id.dragSortListView);
        DragSortController controller = new DragSortController(listView);
        controller.setDragInitMode(0);
        listView.setFloatViewManager(controller);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setConfirmRemoveListener(confirmRemoveListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDicts();
    }

    void loadDicts() {
        dicts = new ArrayList<JSONObject>();
        List<String> titles = new ArrayList<String>();
        JSONArray array = DictBoxApp.getPreferences().optJSONArray(Config.onlineDictDataKey);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject dict = array.optJSONObject(i);
            if (dict != null) {
                dicts.add(dict);
                titles.add(dict.optString("title"));
            }
        }
        adapter = new ArrayAdapter<String>(this, R.layout.listview_item_reorder_online, R.id.textView, titles);
        listView.setAdapter(adapter);
    }

    void saveDicts() {
        try {
            DictBoxApp.getPreferences().put(Config.onlineDictDataKey, new JSONArray(dicts));
            DictBoxApp.savePreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_reorder_online, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add:
                startActivity(new Intent(this, DictsLangActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
