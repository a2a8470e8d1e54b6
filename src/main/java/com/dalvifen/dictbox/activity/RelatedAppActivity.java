package com.dalvifen.dictbox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.RelatedAppAdapter;
import com.dalvifen.dictbox.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows related apps, taken from the "MOREAPP" extra when it holds JSON, otherwise fetched from
 * the server in the background.
 */
public class RelatedAppActivity extends BannerAdActivity implements AdapterView.OnItemClickListener {
    String moreAppsJson;
    ListView listView;
	LoadRelatedAppsTask loadTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);

        moreAppsJson = getIntent().getStringExtra("MOREAPP") ;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView)findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);

        // A null or empty extra triggers the network fetch. A malformed one is swallowed by the
        // catch and leaves the list without an adapter.
        if (moreAppsJson != null && ! moreAppsJson.equals("")){
            try {
                JSONArray jsonArray = new JSONArray(moreAppsJson);
                List<AppInfo> apps = new ArrayList<>();
                for (int i=0;i<jsonArray.length(); i++) {
                    JSONObject app = jsonArray.getJSONObject(i);
                    AppInfo appInfo = new AppInfo();
                    // optString yields an empty string for a missing key, so an entry without
                    // "bundleid" still appears but opens a store page with an empty id.
                    appInfo.title = app.optString("title");
                    appInfo.bundleId = app.optString("bundleid");
                    appInfo.iconUrl = app.optString("icon-url");
                    apps.add(appInfo);
                }

                RelatedAppAdapter adapter = new RelatedAppAdapter(apps);
                listView.setAdapter(adapter);
            } catch (Exception ex) {
            }
        }
        else{
            loadRelatedApps();
        }

	}


    private void loadRelatedApps(){
        String lang = DictBoxApp.getInstance().getDictLanguage();
        String packageName = getApplicationContext().getPackageName();

        // Kept as "1.0" if the package lookup fails. The version is passed to the task but not
        // used in the URL built below.
        String versionName = "1.0";
        try {
            versionName = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        loadTask = new LoadRelatedAppsTask();
        loadTask.execute(new String[]{lang, packageName, versionName});
    }


	@Override

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


        // The item comes from the adapter, so it must return AppInfo objects or this cast throws.
        AppInfo appInfo = (AppInfo)parent.getItemAtPosition(position);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Any failure to start the store intent, such as no handler for market: links, is
            // swallowed and the click does nothing.
            intent.setData(Uri.parse("market://details?id=" + appInfo.bundleId));
            startActivity(intent);

        } catch (Exception e) {

        }


    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling stops onPostExecute from running, so it never touches the list or shows an
        // alert on a destroyed activity; its progress dialog is dismissed here instead.
        if (loadTask != null){
            loadTask.cancel(true);
            if (loadTask.progressDialog != null) {
                loadTask.progressDialog.dismiss();
            }
        }
    }


    /**
     * Raw AsyncTask: params arrive as Object[] and are cast to String[] in order lang,
     * packageName, versionName.
     */
    private class LoadRelatedAppsTask
            extends AsyncTask {

        List<AppInfo> apps = new ArrayList<AppInfo>();
        ProgressDialog progressDialog;
        String lang;
        String packageName;
        String versionName;


        @Override
        protected Object doInBackground(Object[] params) {
            String[] parameters = (String[]) params;
            return fetchApps(parameters);
        }

        @Override
        protected void onPostExecute(Object result) {
            String json = (String) result;
            this.showApps(json);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(RelatedAppActivity.this, "Loading..", "Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }

        /**
         * Fills apps as a side effect and returns the raw JSON. It returns null only on an
         * exception, which showApps treats as a connection failure.
         */
        protected String fetchApps(String... params

        ) {
            lang = params[0];
            packageName = params[1];
            versionName = params[2];

            String fetchUrl = DictBoxUtils.buildApiUrl(String.format("/dictboxapp/more_apps.json?&lang=%s", lang));

            // fetch from internet

            try {
                String json = DictBoxUtils.fetchUrlText(fetchUrl);
                // An empty or null body returns without parsing, and showApps then shows an empty
                // list rather than the error alert.
                if (json != null && !json.equals("")){

                    JSONArray jsonArray = new JSONArray(json);
                    for (int i=0;i<jsonArray.length(); i++) {
                       JSONObject app = jsonArray.getJSONObject(i);
                       AppInfo appInfo = new AppInfo();
                       appInfo.title = app.optString("title");
                       appInfo.bundleId = app.optString("bundleid");
                       appInfo.iconUrl = app.optString("icon-url");
                       apps.add(appInfo);
                   }
                }
                return json;

            } catch (Exception e) {
            }
            return null;
        }

        protected void showApps(String json

        ) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The isFinishing checks avoid setting an adapter or showing a dialog on an activity
            // that is closing.
            if (json != null) {
                if (!isFinishing()) {
                    RelatedAppAdapter adapter = new RelatedAppAdapter(apps);
                    listView.setAdapter(adapter);
                }
            } else {
                if (!isFinishing()) {
                    DictBoxUtils.showAlert(RelatedAppActivity.this, null, "Can't connect to server. Please check your network connection");
                }
            }
        }

    }



}
