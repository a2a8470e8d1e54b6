/*
 * Fetches the languages that have dictionaries from the server and lists them. Tapping a language
 * opens DictsOfLangActivity with the language id in the "mLangCode" extra. LoadLanguagesTask does
 * the fetch off the main thread, parses the JSON array into DictLanguage objects and passes them
 * to showLanguages, which replaces the adapter. Any fetch or parse failure shows an empty list and
 * a network alert.
 */
package com.dalvifen.dictbox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.DictLanguage;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.LangAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictsLangActivity extends BannerAdActivity {

    ListView listView;
    LangAdapter adapter;
    String langsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dicts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listViewDicts);
        // Built once here and read by the background task, so it has to be set before the task
        // starts.
        langsUrl = DictBoxUtils.buildApiUrl("/dictboxapp/langs_have_dicts.json?");
        DictBoxUtils.executeParallel(new LoadLanguagesTask());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                DictLanguage language = (DictLanguage) adapter.getItemAtPosition(position);
                Log.v("", "itm: " + language.id);
                Intent myIntent = new Intent(DictsLangActivity.this, DictsOfLangActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mLangCode", language.id);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
            }
        });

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
     * Replaces the whole adapter, so each call shows exactly the array given, including an empty
     * one.
     */
    public void showLanguages(DictLanguage[] languages) {
        adapter = new LangAdapter(this, R.layout.listview_item_simplerow, languages);
        listView.setAdapter(adapter);
    }

    /**
     * doInBackground returns null when the fetch throws. onPostExecute's catch then handles any
     * Exception raised while parsing.
     */
    private class LoadLanguagesTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(Void... arg0) {
            String json = null;
            try {

                json = DictBoxUtils.fetchUrlText(langsUrl);
            } catch (Exception e) {

                e.printStackTrace();
            }

            return json;
        }

        protected void onPreExecute() {

            // The dialog is dismissed at the start of onPostExecute, whether parsing succeeds or
            // fails.
            progressDialog = ProgressDialog.show(DictsLangActivity.this, "Loading..", "Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }

        protected void onPostExecute(String json) {

            super.onPostExecute(json);

            progressDialog.dismiss();

            JSONArray arr;
            DictLanguage[] langs;
            try {
                arr = new JSONArray(json);

                langs = new DictLanguage[arr.length()];

                // Each element must be an object with "id", "english-name" and "native-name"; a
                // missing key throws, and the whole list is replaced by the empty one.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = (JSONObject) arr.get(i);

                    DictLanguage lang = new DictLanguage();
                    lang.id = jsonObject.getString("id");
                    lang.englishName = jsonObject.getString("english-name");
                    lang.nativeName = jsonObject.getString("native-name");

                    langs[i] = lang;

                }
                showLanguages(langs);

            } catch (Exception e) {
                e.printStackTrace();

                langs = new DictLanguage[0];

                showLanguages(langs);

                // The alert is shown only while the activity is not finishing, because the task
                // can complete after the user has left.
                if (!isFinishing()) {

                    DictBoxUtils.showAlert(DictsLangActivity.this, null, "Can't connect to server. Please check your network connection");
                }

            }

        }
    }
}
