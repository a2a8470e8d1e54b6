/*
 * Shows the dictionaries offered for one language and lets the user download or uninstall each
 * one. onCreateView reads the language code from DictsManagerActivity and either leaves the screen
 * (empty code) or starts LoadDictsTask. That task fetches a JSON list in the background, parses it
 * on the UI thread and passes the resulting SearchResult array to showDicts. showDicts builds
 * DictDownloadAdapter and registers the fragment with DictBoxApp, so onProgress and onFinished
 * redraw rows as downloads advance; onDestroy removes that registration and cancels the load. Each
 * row takes its label from a running download task or from DictionaryManager, and the button label
 * then decides what the next click does.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rjsv.circularview.CircleView;

public class DictsOfLangFragment extends Fragment implements
        DictionaryDownloadTask.DownloadListener {
    /**
     * Starts as "" so the equals checks below never see null.
     */
    String langCode = "";
    /**
     * Set by showDicts before the fragment registers for download events, so onProgress always has
     * an array to scan.
     */
    SearchResult[] dicts;
    DictDownloadAdapter adapter;
    public FinishListener listener;
    ListView listView;
    /**
     * Makes sure listener.onFinished fires at most once; any later creation with no language pops
     * the back stack or finishes the activity.
     */
    boolean fallbackDone = false;
    LoadDictsTask loadTask;
    ProgressDialog progressDialog;
    /**
     * Passed to getOfflineDictsUrl; here it is only assigned from saved state.
     */
    boolean hdOnly;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DictBoxApp.logEvent("dicts_of_lang_fragment_create", 1);

        DictsManagerActivity activity = (DictsManagerActivity) getActivity();
        // The menu id is set before invalidating so that the rebuilt options menu is the one for
        // this screen.
        activity.menuResId = R.menu.dicts_of_lang_menu;
        activity.supportInvalidateOptionsMenu();

        langCode = activity.getLangCode();
        // A null code is mapped to "" and handled by the empty-code branch below.
        if (langCode == null)
            langCode = "";
        updateTitle();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dicts_of_lang,
                container, false);
        listView = (ListView) view.findViewById(R.id.listViewDicts);
        // With no language there is nothing to load, so the screen hands control back instead of
        // showing a list.
        if (langCode.equals("")) {
            if (listener != null && !fallbackDone) {

                listener.onFinished();
                fallbackDone = true;
            } else {
                android.support.v4.app.FragmentManager manager = getFragmentManager();

                // Goes back to the previous fragment if there is one, otherwise closes the whole
                // activity.
                if (manager.getBackStackEntryCount() > 0)
                    manager.popBackStack();
                else
                    activity.finish();

            }
        } else {
            // The task is kept in a field so onDestroy can cancel it.
            loadTask = new LoadDictsTask();
            loadTask.execute(langCode);
        }

        return view;
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the activity title to the English name of the language. Any exception is ignored and
     * leaves the title unchanged.
     */
    private void updateTitle() {
        try {
            Locale current = Locale.getDefault();
            Locale.setDefault(new Locale(langCode));

            // Displays the locale built from langCode in English, e.g. code "fr" gives "French".
            String title = Locale.getDefault().getDisplayName(Locale.US);
            getActivity().setTitle(title);
            // Puts back the process-wide default locale that was swapped just above.
            Locale.setDefault(current);
        } catch (Exception e) {

        }
    }

    public void showDicts(SearchResult[] dicts, boolean refresh) {

        // The load can finish after the fragment has been detached; in that case nothing is shown.
        if (getActivity() == null)
            return;
        this.dicts = dicts;

        adapter = new DictDownloadAdapter(getActivity(),
                R.layout.listview_item_dict_download, dicts);

        listView.setAdapter(adapter);
        // Registration waits until dicts and adapter exist, because both download callbacks use
        // them.
        DictBoxApp.getInstance().addListener(this);

    }

    public void startDownload(SearchResult si) {
        DictBoxApp.getInstance().startDownload(si.downloadUrl, true);
    }

    public void onDestroy() {
        // The download listener is removed first so no progress callback reaches this destroyed
        // view.
        super.onDestroy();
        DictBoxApp.getInstance().removeListener(this);
        Log.d("text", "fragment destroy");
        // cancel(true) may interrupt the background fetch; onPostExecute then does not run, so
        // parseDicts is skipped.
        if (loadTask != null)
            loadTask.cancel(true);

        // An open loading dialog is dismissed so it does not outlive its window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onProgress(DictionaryDownloadTask task, int progress) {
        Log.v("", "url: " + task.url);
        Log.v("", "progress: " + progress);
        // Rows are matched by downloadUrl; only the first match is refreshed.
        for (SearchResult si : dicts) {
            if (si.downloadUrl.equals(task.url)) {

                DictBoxUtils.refreshListItem(listView, si);
                break;
            }
        }

    }

    @Override
    public void onFinished(DictionaryDownloadTask task, boolean success) {
        // Redraws every row, so getView reads the finished state again from DictBoxApp and
        // DictionaryManager; success is not used.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so restored values replace the ones onCreateView already used
        // to start the load.
        Log.v("", "DictsOfLangs" + langCode);
        if (savedInstanceState != null) {
            langCode = savedInstanceState.getString("mLangCode");
            hdOnly = savedInstanceState.getBoolean("hdonly");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onActivityCreated.
        outState.putString("mLangCode", langCode);
        outState.putBoolean("hdonly", hdOnly);
        Log.v("", "onSaveInstanceState" + langCode);
    }

    /**
     * Takes the language code as its single parameter and produces the raw JSON text, or null if
     * the fetch failed.
     */
    public class LoadDictsTask extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            // Shown on the UI thread before the fetch. Being cancelable lets the user dismiss the
            // dialog, but the task keeps running.
            progressDialog = ProgressDialog.show(
                    getActivity(),
                    getString(R.string.text_loading),
                    getString(R.string.text_please_wait));
            progressDialog.setCancelable(true);
            super.onPreExecute();

        };

        protected String loadDictsJson(String... params) {
            String location = null;
            // The URL depends on the language code and on hdOnly.
            String urlStr = DictBoxApp.getOfflineDictsUrl(params[0], hdOnly);
            Log.d("text", "offline dicts: " + urlStr);

            // Any fetch error is only printed, and null is returned to onPostExecute.
            try {
                location = DictBoxUtils.fetchUrlText(urlStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return location;
        }

        protected String doInBackground(String... params) {
            return loadDictsJson(params);

        }

        protected void parseDicts(String result) {
            // Each entry puts its id in dictIds, its title in title and its download-url in
            // downloadUrl; a "dict-ids" array replaces the single id.
            super.onPostExecute(result);
            // Dismissed before parsing so the dialog closes on both success and failure.
            progressDialog.dismiss();
            try {
                // Malformed JSON, or an entry missing id, title or download-url, throws and lands
                // in the catch branch.
                JSONArray arr = new JSONArray(result);
                SearchResult[] dicts = new SearchResult[arr.length()];

                for (int i = 0; i < arr.length(); i++) {
                    SearchResult si = new SearchResult();

                    JSONObject json = arr.getJSONObject(i);
                    si.dictIds = new ArrayList<String>();
                    si.dictIds.add(json.getString("id"));
                    si.title = json.getString("title");
                    si.downloadUrl = json.getString("download-url");
                    if (json.has("dict-ids"))
                        si.dictIds = DictBoxUtils.jsonArrayToList(json
                                .getJSONArray("dict-ids"));
                    dicts[i] = si;
                }

                showDicts(dicts, true);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the list is emptied instead of keeping old rows. The alert is shown
                // only while the fragment is still attached.
                showDicts(new SearchResult[0], false);
                if (getActivity() != null)
                    DictBoxUtils.showAlert(getActivity(), null,
                        getString(R.string.msg_connect_fail));
            }

        }

        protected void onPostExecute(String result) {
            parseDicts(result);
        }
    }

    /**
     * Draws one row per SearchResult and keeps its own reference to the array so click handlers
     * can index it by position.
     */
    public class DictDownloadAdapter extends ArrayAdapter<SearchResult> {

        Context context;
        int layoutResId;
        SearchResult[] dicts = null;

        public DictDownloadAdapter(Context context, int layoutResourceId,
                                   SearchResult[] data) {

            super(context, layoutResourceId, data);

            this.dicts = data;
            this.layoutResId = layoutResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled rows keep the widget state of the row they last showed, so every widget is
            // reset below before this row's state is applied.
            if (view == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                view = inflater.inflate(layoutResId, parent, false);
            }

            final SearchResult si = dicts[position];
            String title = si.title;
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(title);
            textView.setTag(si);

            // Returns null when no download is running for this URL.
            final DictionaryDownloadTask task = DictBoxApp.getInstance().findDownloadByUrl(si.downloadUrl);
            final CircleView circleView = (CircleView) view.findViewById(R.id.circle_view);
            final ImageView imgDownload = (ImageView) view.findViewById(R.id.imgDownload);

            final Button button = (Button) view.findViewById(R.id.buttonDownload);
            button.setText(getString(R.string.text_download));
            imgDownload.setImageResource(R.drawable.ic_action_download_dict);
            circleView.setProgressValue(0);
            circleView.setVisibility(View.GONE);
            button.setEnabled(true);
            imgDownload.setEnabled(true);

            // With no running download, the row counts as installed if any one of its dictionary
            // ids is present; the first match is enough.
            if (task == null) {
                for (String id : si.dictIds) {
                    boolean installed = DictionaryManager.getInstance().containsDict(id);

                    if (installed) {
                        button.setText(getString(R.string.text_instaled));
                        imgDownload.setImageResource(R.drawable.ic_action_download_done);
                        break;
                    }
                }
            } else {
                // A status below 1 is drawn as a percentage, e.g. progress 42 shows "42%" and a
                // circle at 42. Otherwise the row shows the installing label with a full circle.
                if (task.status < 1) {
                    button.setText(task.progress + "%");
                    circleView.setProgressValue(task.progress);
                    circleView.setVisibility(View.VISIBLE);
                    imgDownload.setImageResource(R.drawable.ic_action_download_stop);
                } else {
                    button.setText(getString(R.string.text_installing));
                    circleView.setProgressValue(100);
                    circleView.setVisibility(View.VISIBLE);
                    imgDownload.setImageResource(R.drawable.ic_action_download_stop);
                }
                // Both controls stay disabled while a task exists, so a second download cannot
                // start for the same row.
                button.setEnabled(false);
                imgDownload.setEnabled(false);
            }

            // the button label doubles as the row's install state
            button.setTag(position);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The first click on an installed row only switches it to the uninstall label;
                    // only a second click opens the confirmation dialog.
                    if (button.getText().equals(getString(R.string.text_instaled))) {
                        button.setText(getString(R.string.text_uninstall));
                        imgDownload.setImageResource(R.drawable.ic_action_trash);
                    } else if (button.getText().equals(
                            getString(R.string.text_uninstall))) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Only the first id is removed; if the list is empty,
                                        // "unknown" is passed to removeDict.
                                        String id = "unknown";

                                        if (si.dictIds.size() > 0)
                                            id = si.dictIds.get(0);
                                        DictionaryManager
                                                .getInstance().removeDict(id);
                                        button.setText(getString(R.string.text_download));
                                        // Redrawing runs getView again, which sets the label from
                                        // DictionaryManager and replaces the label set just above.
                                        adapter.notifyDataSetChanged();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // No button clicked
                                        button.setText(getString(R.string.text_instaled));
                                        // Declining puts the row back to the installed label.
                                        adapter.notifyDataSetChanged();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setMessage(
                                getString(R.string.msg_confirm_delete_items)
                                        + si.title + "'?")
                                .setPositiveButton(getString(R.string.yes),
                                        dialogClickListener)
                                .setNegativeButton(getString(R.string.no),
                                        dialogClickListener)
                                .setCancelable(false).show();
                    } else {
                        String id = "unknown";
                        if (si.dictIds.size() > 0)
                            id = si.dictIds.get(0);
                        DictBoxApp.logSelectContent("downloaddict", id, "");

                        // Disabled to block repeat taps; the "starting" label stays until a
                        // progress callback redraws the row.
                        view.setEnabled(false);
                        int p = (Integer) view.getTag();
                        SearchResult di = dicts[p];
                        Log.v("", "di: " + di.downloadUrl);
                        startDownload(di);
                        button.setText(getString(R.string.text_starting));
                        DictBoxApp.getInstance().showFullAdIfDue(true);
                    }
                }
            });

            // Same state machine as the button, which it reads through the button's label. It also
            // swaps its own icon, shows the progress circle when a download starts, and logs a
            // download_dict event that the button does not log.
            imgDownload.setTag(position);
            imgDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageView imageView = (ImageView) view;
                    if (button.getText().equals(getString(R.string.text_instaled))) {
                        button.setText(getString(R.string.text_uninstall));
                        imageView.setImageResource(R.drawable.ic_action_trash);
                    } else if (button.getText().equals(
                            getString(R.string.text_uninstall))) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        String id = "unknown";

                                        if (si.dictIds.size() > 0)
                                            id = si.dictIds.get(0);
                                        DictionaryManager
                                                .getInstance().removeDict(id);
                                        button.setText(getString(R.string.text_download));
                                        adapter.notifyDataSetChanged();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // No button clicked
                                        button.setText(getString(R.string.text_instaled));
                                        adapter.notifyDataSetChanged();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        // Unlike the button's dialog, this message is built from a fixed English
                        // string rather than a string resource.
                        builder.setMessage(
                                "Are you sure to uninstall '" + si.title
                                        + "'?")
                                .setPositiveButton(getString(R.string.yes),
                                        dialogClickListener)
                                .setNegativeButton(getString(R.string.no),
                                        dialogClickListener)
                                .setCancelable(false).show();
                    } else {
                        String id = "unknown";
                        if (si.dictIds.size() > 0)
                            id = si.dictIds.get(0);
                        DictBoxApp.logSelectContent("downloaddict", id, "");

                        view.setEnabled(false);
                        int p = (Integer) view.getTag();
                        SearchResult di = dicts[p];
                        Log.v("", "di: " + di.downloadUrl);
                        startDownload(di);
                        button.setText(getString(R.string.text_starting));
                        imageView.setImageResource(R.drawable.ic_action_download_stop);
                        circleView.setVisibility(View.VISIBLE);
                        DictBoxApp.getInstance().showFullAdIfDue(true);
                        DictBoxApp.logEvent("download_dict", 1);

                    }
                }
            });
            return view;
        }
    }

    /**
     * Called at most once, when the fragment is created without a language code.
     */
    public interface FinishListener {
        public void onFinished();
    }
}
