package com.dalvifen.dictbox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.ImageCache;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.ImageGridAdapter;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures found online for a word (extra "word") in a grid; the one tapped is saved as the
 * word's picture (ImageCache.getImagePath) and its path returned under Config.picturePathKey,
 * with the word under "word".
 */
public class OnlineImagesActivity extends BannerAdActivity implements AdapterView.OnItemClickListener {
    GridView gridView;
    ImageGridAdapter adapter;
    String word = "";
    List<String> urls = new ArrayList<String>();
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_images);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getExtras() != null) {
            word = getIntent().getExtras().getString("word", "");
        }
        setTitle(word);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        DictBoxUtils.executeParallel(new SearchTask(), word);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DictBoxUtils.executeParallel(new SaveTask(), urls.get(position));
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

    private class SearchTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(OnlineImagesActivity.this,
                    getString(R.string.text_loading), getString(R.string.text_please_wait));
            progressDialog.setCancelable(true);
        }

        @Override
        protected List<String> doInBackground(String... params) {
            try {
                return ImageCache.searchImageUrls(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            progressDialog.dismiss();
            if (isFinishing())
                return;
            if (result == null) {
                DictBoxUtils.showAlert(OnlineImagesActivity.this, null, getString(R.string.msg_connect_fail));
                result = new ArrayList<String>();
            }
            urls = result;
            adapter = new ImageGridAdapter(OnlineImagesActivity.this, urls);
            gridView.setAdapter(adapter);
        }
    }

    private class SaveTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(OnlineImagesActivity.this,
                    getString(R.string.text_loading), getString(R.string.text_please_wait));
        }

        @Override
        protected String doInBackground(String... params) {
            String path = ImageCache.getImagePath(word);
            try {
                FileUtils.copyURLToFile(new URL(params[0]), new File(path), 10000, 10000);
                return path;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            progressDialog.dismiss();
            if (path == null) {
                DictBoxUtils.showAlert(OnlineImagesActivity.this, null, getString(R.string.msg_connect_fail));
                return;
            }
            Intent data = new Intent();
            data.putExtra(Config.picturePathKey, path);
            data.putExtra("word", word);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
