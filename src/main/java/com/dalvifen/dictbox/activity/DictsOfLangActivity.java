/*
 * Lists the online dictionaries for one language and lets the user switch each one on or off,
 * keeping the enabled set in preferences. The "mLangCode" extra starts LoadDictsTask, which
 * fetches and parses the dictionary list and passes it to showDicts. Saved dictionaries are loaded
 * into dictList. DictAdapter sets each switch from whether dictList holds a checked entry with a
 * matching url, and a toggle goes through addOrUpdateDict. onStop writes only the checked entries
 * back and sets backupInProgress on the app instance.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.ListSpec;
import com.dalvifen.dictbox.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictsOfLangActivity extends BannerAdActivity {

    ListView listView;
    DictAdapter adapter;
    String tag = "DictsOfLangActivity";
    /**
     * Holds the saved dictionaries plus any switched on here. Unchecked entries stay in memory but
     * are dropped on save.
     */
    List<ListSpec> dictList;
    String langCode;
    ListSpec[] dicts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {

            langCode = getIntent().getExtras().getString("mLangCode");
        }
        DictBoxApp.logEvent("dicts_of_lang_activity_create", 1.0);
        setContentView(R.layout.fragment_dicts_of_lang);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listViewDicts);

        // Without the extra nothing is fetched and the list stays empty, but the saved
        // dictionaries are still loaded below.
        if(langCode != null)
        {
            DictBoxUtils.executeParallel(new LoadDictsTask(), langCode);
        }

        // Filled after the task starts. onPostExecute runs on the main thread only after onCreate
        // returns, so dictList is ready before the adapter reads it.
        dictList = new ArrayList<ListSpec>();
        JSONArray arr = loadSavedDicts();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject dictJson = (JSONObject) arr.opt(i);

            ListSpec spec = new ListSpec(dictJson);

            dictList.add(spec);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the stored array, or a new empty array on any exception, so the caller can loop
     * without a null check.
     */
    private JSONArray loadSavedDicts() {
        JSONArray jsonArray = null;
        try {
            jsonArray = DictBoxApp.getPreferences().getJSONArray(Config.onlineDictDataKey);
        } catch (Exception ex) {

            ex.printStackTrace();
            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    /**
     * Linear search that compares both urls after passing each through StringEscapeUtils.escapeEcmaScript. Returns the first
     * matching index, or -1.
     */
    private int indexOfDict(String url) {
        int index = -1;
        for (int i = 0; i < dictList.size(); i++) {
            ListSpec dict = dictList.get(i);

            if (org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(dict.url).equals(org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(url))) {
                return i;
            }
        }
        return index;
    }

    /**
     * A new url is appended with the check state it carries. For a url already present, the
     * check state is copied into the stored entry.
     */
    public void addOrUpdateDict(ListSpec spec) {
        int foundIndex = indexOfDict(spec.url);
        if (foundIndex >= 0) {

            dictList.get(foundIndex).isChecked = spec.isChecked;
        } else {
            dictList.add(spec);
        }
    }

    /**
     * Builds the array from the raw json of checked entries only, so an unchecked entry disappears
     * from preferences on the next save, and writes the preferences. backupInProgress is set
     * whether or not the put succeeded.
     */
    public void saveDicts() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < dictList.size(); i++) {
            ListSpec dict = dictList.get(i);
            if (dict.isChecked) {
                jsonArray.put(dict.json);
            }
        }
        try {
            DictBoxApp.getPreferences().put(Config.onlineDictDataKey, jsonArray);
            DictBoxApp.savePreferences();
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        DictBoxApp.getInstance().backupInProgress = true;

    }

    /**
     * Keeps the array in dicts and replaces the adapter with one built over it.
     */
    public void showDicts(ListSpec[] specs, boolean checkLocal) {

        dicts = specs;
        adapter = new DictAdapter(this, R.layout.listview_item_online_dicts, specs);
        listView.setAdapter(adapter);

    }

    /**
     * Saves each time the activity stops, so switch changes persist without a separate save
     * action.
     */
    @Override
    protected void onStop() {

        super.onStop();
        saveDicts();
    }

    /**
     * params[0] is the language code, turned into a URL by getOnlineDictsUrl; null is returned when
     * the fetch throws.
     */
    private class LoadDictsTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            String url = DictBoxApp.getOnlineDictsUrl(params[0]);
            try {

                json = DictBoxUtils.fetchUrlText(url);
            } catch (Exception e) {

                e.printStackTrace();
            }

            return json;
        }

        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(DictsOfLangActivity.this, "Loading..", "Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }

        protected void onPostExecute(String json) {

            super.onPostExecute(json);

            progressDialog.dismiss();

            JSONArray arr;

            try {
                arr = new JSONArray(json);

                // This local array shadows the field; the field is set only through showDicts.
                ListSpec[] dicts = new ListSpec[arr.length()];

                for (int i = 0; i < arr.length(); i++) {

                    // Only title, url and the raw object are kept; saveDicts later stores that raw
                    // object for checked entries.
                    ListSpec spec = new ListSpec();
                    JSONObject jsonObject = arr.getJSONObject(i);
                    spec.title = jsonObject.getString("title");
                    spec.url = jsonObject.getString("url");
                    spec.json = jsonObject;
                    dicts[i] = spec;
                }

                showDicts(dicts, true);

            } catch (Exception e) {
                e.printStackTrace();

                showDicts(new ListSpec[0], false);

                if (!isFinishing()) {

                    DictBoxUtils.showAlert(DictsOfLangActivity.this, null, "Can't connect to server. Please check your network connection");
                }

            }

        }
    }

    private class DictAdapter extends ArrayAdapter<ListSpec> {
        ListSpec[] items = null;

        int layoutResId;
        Context context;

        public DictAdapter(Context context, int layoutResourceId, ListSpec[] items) {
            super(context, layoutResourceId, items);
            this.items = items;
            this.layoutResId = layoutResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();

                view = inflater.inflate(layoutResId, parent, false);
            } else {
                view = convertView;
            }
            final ListSpec item = items[position];

            String text = item.title;
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(text);
            textView.setTag(item);
            SwitchCompat switchButton = (SwitchCompat) view.findViewById(R.id.switchButton);
            // The listener is removed before setChecked, so a recycled row's old listener cannot
            // fire for another item and write its state into dictList.
            switchButton.setOnCheckedChangeListener(null);

            // The switch and item.isChecked both come from dictList: they are on only when a
            // matching url is stored and checked, otherwise off.
            int foundIndex = indexOfDict(item.url);
            if (foundIndex >= 0) {
                if (dictList.get(foundIndex).isChecked) {
                    switchButton.setChecked(true);
                    item.isChecked = true;
                } else {

                    switchButton.setChecked(false);
                    item.isChecked = false;
                }
            } else {
                switchButton.setChecked(false);
                item.isChecked = false;
            }

            // attach a listener to check for changes in state
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.isChecked = isChecked;
                    addOrUpdateDict(item);

                }
            });

            return view;
        }
    }
}
