/*
 * Shows the user's own word lists in a drag-sortable list above a fixed list of four built-in
 * lists, and lets the user reorder, add, rename, delete and export them as text files to Dropbox
 * or Google Drive. The order of the custom lists is stored as a JSON array under "wordlist-info"
 * in the app preferences, and every change to that list goes through saveWordOrder. Which rows are
 * picked is kept in each WordListItem's selected flag in both adapters, and updateButtonVisibility
 * and clearSelection turn the rename, delete and export buttons on and off from those flags. An
 * export starts in the cloud chooser, which sets cloudType, and is confirmed in showExportDialog.
 * A Dropbox export then runs at once, or after OAuth when onResume sees the pending flag; a Drive
 * export runs from onConnected once the GoogleApiClient connects.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.SavedWord;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.manager.DropboxConfig;
import com.dalvifen.dictbox.model.ByDateComparator;
import com.dalvifen.dictbox.model.DropboxClient;
import com.dalvifen.dictbox.model.WordListItem;
import com.dalvifen.dictbox.wordlist.AddWordlistDialog;
import com.dalvifen.dictbox.wordlist.CopyWordListDialog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the three action buttons, receives the Drive client callbacks that start a
 * pending export, and receives the add and rename callbacks from AddWordlistDialog.
 */
public class WordListOrderActivity extends BannerAdActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        AddWordlistDialog.AddWordlistListener {

    /**
     * Tag used by the Drive export when writing a file's text fails.
     */
    String logTag = "ReOrderActivity";
    DragSortListView reorderListView;
    WordAdapter reorderAdapter;
    DragSortListView nonEditListView;
    WordAdapter nonEditAdapter;
    TextView renameButton;
    TextView deleteButton;
    TextView exportButton;
    /**
     * Query results that prepareDriveFolder stores; DriveExportTask releases them after all files
     * are written.
     */
    DriveApi.MetadataBufferResult folderResult;
    DriveApi.MetadataBufferResult searchResult;

    /**
     * -1 until the cloud chooser sets it: 1 for Dropbox, 2 for Google Drive. The export dialog's
     * OK button and onResume both branch on it.
     */
    int cloudType = -1;

    boolean handled = false;

    /**
     * Runs after the list view removes a row. resetNotification and deleteList must read the
     * item's fileNameSave before adapter.remove, because after the removal position which refers
     * to a different item or to none. saveWordOrder then writes the shorter order to the
     * preferences.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            resetNotification(reorderAdapter.getItem(which).fileNameSave);

            WordListStore.getInstance().deleteList(
                    reorderAdapter.getItem(which).fileNameSave);

            reorderAdapter.remove(reorderAdapter.getItem(which));
            saveWordOrder();
        }
    };

    /**
     * If the WORDLISTNOTIFICATION preference names the list being removed, it is set back to
     * "History", so the preference does not name a list that no longer exists. Any other value is
     * left as it is. A JSON failure is only printed, and the preference is then not saved.
     */
    private void resetNotification(String removedFile) {
        if(DictBoxApp.getPreferences().has(Config.wordListNotificationKey)){
            if(DictBoxApp.getPreferences().optString(Config.wordListNotificationKey).equals(removedFile)){
                try {
                    DictBoxApp.getPreferences().put(Config.wordListNotificationKey, "History");
                    DictBoxApp.savePreferences();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves one row and saves the new order. With [A,B,C], drop(0,2) first removes A to give [B,C]
     * and then inserts it at 2 to give [B,C,A].
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {

            WordListItem item = (WordListItem) reorderAdapter.getItem(from);
            reorderAdapter.remove(item);
            reorderAdapter.insert(item, to);
            saveWordOrder();
        }
    };
    /**
     * Set as the list's confirm-remove listener in onCreate. It asks the user first: Yes passes
     * the same position back to reorderListView.removeItem, and No closes the dialog and changes nothing.
     */
    private DragSortListView.ConfirmRemoveListener confirmRemoveListener = new DragSortListView.ConfirmRemoveListener() {
        @Override
        public void confirmRemove(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WordListOrderActivity.this);
            // The message is the confirm text from resources, then the list title, then a closing
            // "'?".
            builder.setMessage(getString(R.string.msg_confirm_delete_items) + reorderAdapter.getItem(position).title
                    + "'?");
            builder.setCancelable(true);

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    reorderListView.removeItem(position);
                }
            });

            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reorderable adapter is not created here. reloadWordList creates it in onResume, so
        // every listener below that reads reorderAdapter relies on onResume having run at least
        // once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorderlistview);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        reorderListView = (DragSortListView) findViewById(R.id.dragSortListView);
        nonEditListView = (DragSortListView) findViewById(R.id.nonEditListView);
        // The built-in lists are added in a fixed order: History, Bookmarks, Remembered, Notes.
        // Each item gets a title from resources and a fixed name; the third argument is 1 for the
        // first three and 6 for Notes.
        List<WordListItem> nonEditWordItems = new ArrayList();
        nonEditAdapter = new WordAdapter(nonEditWordItems, R.layout.listview_item_non_reoder);
        WordListItem historyItem = new WordListItem(getString(R.string.wordlist_history), "History", 1);
        nonEditWordItems.add(historyItem);
        WordListItem bookmarkItem = new WordListItem(getString(R.string.wordlist_bookmark),
                "Bookmarks", 1);
        nonEditWordItems.add(bookmarkItem);

        WordListItem rememberItem = new WordListItem(getString(R.string.wordlist_remember),
                "Remembered", 1);
        nonEditWordItems.add(rememberItem);


        WordListItem notesItem = new WordListItem(getString(R.string.wordlist_notes),
                "Notes", 6);
        nonEditWordItems.add(notesItem);
        // This adapter never changes after onCreate, so the built-in lists cannot be dragged or
        // removed; they can only be selected for export.
        nonEditListView.setAdapter(nonEditAdapter);

        renameButton = (TextView) findViewById(R.id.tv_Rename);
        deleteButton = (TextView) findViewById(R.id.tv_Delete);
        exportButton = (TextView) findViewById(R.id.tv_Export);
        // The buttons stay hidden until updateButtonVisibility finds a selection.
        renameButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        exportButton.setVisibility(View.GONE);
        renameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);

        // drag & drop manager
        DragSortController controller = new DragSortController(reorderListView);
        // The controller is created on reorderListView and also installed as its float view
        // manager, so dragging rows works through it.
        controller.setDragInitMode(0);
        reorderListView.setFloatViewManager(controller);


        reorderListView.setDropListener(dropListener);
        reorderListView.setRemoveListener(removeListener);
        reorderListView.setConfirmRemoveListener(confirmRemoveListener);
        // pendingDriveAction marks an export that must wait for Dropbox auth or a Drive
        // connection; it starts cleared.
        ready = false;
        pendingDriveAction = false;
        pendingAuth = false;
    }

    private boolean ready;
    GoogleApiClient driveClient;
    /**
     * Set to true by the export dialog before auth or connecting. It is cleared by
     * startDriveExport and by onResume's Dropbox branch, so each confirmation leads to at most one
     * export run.
     */
    private boolean pendingDriveAction;
    private boolean pendingAuth;
    /**
     * Filled again from the preferences each time exportItemToDrive runs; it is not carried over
     * between files.
     */
    private String driveFolderId = "";

    /**
     * Builds the client at most once; after that the existing instance is kept. enableAutoManage
     * ties connecting and disconnecting to this activity's lifecycle and sends failures to
     * onConnectionFailed. A successful connection calls onConnected, which starts any pending
     * export.
     */
    private void buildDriveClient() {

        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .build();
        }
    }

    /**
     * Returns the field as it is; it is null until buildDriveClient has run.
     */
    private GoogleApiClient getDriveClient() {
        return driveClient;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult con) {

        if (con != null) {
            int status = con.getErrorCode();
            if (status == 7) {
                warnNoInternet();
            }
        }
    }

    /**
     * Stays silent when the network is available, so callers can call it without checking first.
     */
    private void warnNoInternet() {
        boolean internetEnabled = DictBoxUtils.isNetworkAvailable();
        if (!internetEnabled) {
            Toast.makeText(this, "No internet Connection. Please try later!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs only when an export is pending and then clears the flag. A later onConnected therefore
     * does not start a second export for the same confirmation.
     */
    private void startDriveExport() {
        if (pendingDriveAction) {

            DictBoxUtils.executeParallel(new DriveExportTask());
            pendingDriveAction = false;
        }
    }

    /**
     * Set to false once a sync request returns the rate-limit status. Nothing in this class sets
     * it back, so every later Drive export in this activity instance skips syncing and ends as
     * FAIL.
     */
    private boolean driveRequestAllowed = true;

    /**
     * Blocks on await(), so it must run off the main thread; DriveExportTask calls it from
     * doInBackground. It makes sure a folder named parentFolderName exists with a child folder
     * named driveFolderName, stores the child's id under Config.googleDriveExportIdKey and returns true.
     * It returns false as soon as any Drive call reports a status that fails isSuccess(). If no matching
     * parent is found, it creates both folders; if one is found, it reuses or creates the child.
     */
    private boolean prepareDriveFolder(String parentFolderName, String driveFolderName) {
        boolean mainFolderExist = false;
        Metadata Parent = null;

        // we have to first check if the folder exists
        // Query the root folder's children by title
        Query query = new Query.Builder()
                .addFilter(Filters
                        .eq(SearchableField.TITLE,
                                parentFolderName)).build();

        // Execute the retrieval request
        searchResult = Drive.DriveApi.getRootFolder(getDriveClient())
                .queryChildren(getDriveClient(), query).await();

        // The loop stops at the first entry whose getTitle() equals the name and which passes the three
        // boolean checks, leaving Parent pointing to it. If nothing matches, Parent holds the last
        // entry seen, but mainFolderExist stays false and the create path is taken.
        if (searchResult.getStatus().isSuccess()) {
            Iterator<Metadata> it = searchResult.getMetadataBuffer()
                    .iterator();
            while (it.hasNext()) {
                Parent = it.next();
                if (Parent.getTitle().equals(parentFolderName)
                        && Parent.isFolder()
                        && !Parent.isTrashed()
                        && Parent.isEditable()) {
                    mainFolderExist = true;
                    break;
                }
            }
        } else {
            return false;
        }

        // Neither folder was found, so the parent is created first and then the child inside it.
        if (!mainFolderExist) {
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(parentFolderName).build();
            DriveFolder.DriveFolderResult dirResult = Drive.DriveApi.getRootFolder(getDriveClient())
                    .createFolder(getDriveClient(), changeSet).await();
            if (!dirResult.getStatus().isSuccess()) {
                return false;
            }
            // create sub folder
            if (dirResult != null) {
                DriveFolder parentFolder = dirResult.getDriveFolder().getDriveId().asDriveFolder();
                changeSet = new MetadataChangeSet.Builder()
                        .setTitle(driveFolderName).build();
                DriveFolder.DriveFolderResult subResult = parentFolder.createFolder(
                        getDriveClient(), changeSet).await();
                if (!subResult.getStatus().isSuccess()) {
                    return false;
                }


                // Saves the value from the child folder's DriveId under Config.googleDriveExportIdKey.
                // exportItemToDrive reads that key back and passes it to DriveId.decodeFromString.
                DictBoxApp.putPreference(Config.googleDriveExportIdKey,
                        (Object) subResult.getDriveFolder().getDriveId().encodeToString());
            }

            return true;

        } else if (Parent != null) {
            // parent already there, find child folder
            DriveFolder parentFolder = Parent
                    .getDriveId().asDriveFolder();
            if (parentFolder == null) {
                return false;
            }
            Query subquery = new Query.Builder()
                    .addFilter(Filters
                            .eq(SearchableField.TITLE,
                                    driveFolderName)).build();

            // The parent exists, so only its children are searched for the export folder.
            boolean subFolderExist = false;
            Metadata subFolder = null;
            folderResult = parentFolder.queryChildren(getDriveClient(),
                    subquery).await();

            if (!folderResult.getStatus().isSuccess()) {
                return false;
            }
            if (folderResult.getStatus().isSuccess()) {

                // have sub folder?
                Iterator<Metadata> it = folderResult
                        .getMetadataBuffer().iterator();
                // Uses the same match rule as the parent search, now against driveFolderName. On a
                // match, Parent is reassigned to the child entry.
                while (it.hasNext()) {
                    Parent = it.next();
                    if (Parent.getTitle().equals(driveFolderName)
                            && Parent.isFolder()
                            && !Parent.isTrashed()
                            && Parent.isEditable()) {
                        subFolder = Parent;
                        subFolderExist = true;
                        break;
                    }
                }
            }
            // An existing child is reused, so repeated exports write into one folder instead of
            // creating a new one each time.
            if (subFolderExist) {
                DriveId id = Parent.getDriveId();
                DictBoxApp.putPreference(Config.googleDriveExportIdKey, (Object) id.encodeToString());
                return true;
            } else {
                // main folder exist
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(driveFolderName).build();
                // The parent exists but has no matching child, so only the child is created and
                // its id saved.
                DriveFolder.DriveFolderResult subResult = parentFolder.createFolder(
                        getDriveClient(), changeSet).await();
                if (!subResult.getStatus().isSuccess()) {
                    return false;
                }
                DictBoxApp.putPreference(Config.googleDriveExportIdKey,
                        (Object) subResult.getDriveFolder().getDriveId().encodeToString());

                return true;
            }
        }
        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {

        startDriveExport();
    }


    @Override
    public void onConnectionSuspended(int cause) {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");
                    showToast("Selected folder's ID: " + driveId);
                }

                finish();
                break;

            default:
                break;
        }

    }

    private void unlinkDropbox() {
        new UnlinkDropboxTask().execute();
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu item; onCreateOptionsMenu calls
     * it again once the item exists.
     */
    private void updateUnlinkVisibility() {
        if (DropboxConfig.getInstance().isLinked()) {
            if (unlinkMenuItem != null) {
                unlinkMenuItem.setVisible(true);
            }
        } else {
            if (unlinkMenuItem != null) {
                unlinkMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Stored so that the linked state can be shown after resume and after unlinking without
     * rebuilding the menu.
     */
    MenuItem unlinkMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_manage_wordlist, menu);
        unlinkMenuItem = menu.findItem(R.id.action_unlink_dropbox);
        updateUnlinkVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case below except default returns true. action_backup does nothing but still
        // counts the tap as handled.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add:
                FragmentManager fm = getSupportFragmentManager();
                AddWordlistDialog addDialog = new AddWordlistDialog();
                addDialog.setMode(0);
                addDialog.setListener(this);
                addDialog.setContext(this);
                addDialog.setFocusOnShow(true);
                addDialog.show(fm, "AddNewBookMarkDialog");
                break;
            case R.id.action_backup:
                break;
            // Opens the Dropbox listing with RESTORE_WORDLIST set to true; action_import opens the
            // same screen without that extra.
            case R.id.action_restore:
                Intent restoreIntent = new Intent(this,
                        DropboxListActivity.class);
                restoreIntent.putExtra("RESTORE_WORDLIST", true);
                startActivity(restoreIntent);
                break;
            case R.id.action_import_data:

                showCloudChooser(true);
                break;
            case R.id.action_import:
                Intent intent = new Intent(this,
                        DropboxListActivity.class);
                startActivity(intent);

                break;
            case R.id.action_import_drive:
                Intent intentDrive = new Intent(this,
                        DriveListActivity.class);
                startActivity(intentDrive);
                break;
            case R.id.action_unlink_dropbox:
                unlinkDropbox();
                break;
            default:
                ret = super.onOptionsItemSelected(item);

                break;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        // The custom lists are rebuilt from the preferences on every resume, so changes made on
        // other screens, such as imports, show up here; an export waiting for sign-in keeps its selection.
        super.onResume();
        if (!pendingDriveAction)
            reloadWordList();
        // After Dropbox OAuth returns, the SDK yields a non-empty token. It is saved under
        // DROPBOX_TOKEN_V2 and the shared client is initialized with it. This check runs on every
        // resume, so the same token can be saved again.
        if (Auth.getOAuth2Token() != null && Auth.getOAuth2Token().length() > 0) {
            String newToken = Auth.getOAuth2Token();
            try {
                DictBoxApp.getPreferences().put("DROPBOX_TOKEN_V2", newToken);
                DictBoxApp.savePreferences();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DropboxClient.init(newToken);
        }

        // When Dropbox was chosen, an export left pending before OAuth now runs if the account is
        // linked. In every other case the pending flag is dropped and the selection cleared.
        // Returning from a Dropbox import, which also sets cloudType to 1, therefore clears the
        // selection too.
        switch (cloudType) {
            case 1:
                // dropbox
                if (pendingDriveAction && DropboxConfig.getInstance().isLinked()) {

                    DictBoxUtils.executeParallel(new DropboxExportTask());
                    pendingDriveAction = false;
                } else {
                    pendingDriveAction = false;
                    clearSelection();
                }
                break;
            default:
                break;
        }
        updateUnlinkVisibility();
    }

    /**
     * Writes each item's json in adapter order, so the position in the array is the saved order. A
     * failure while saving is only printed, and WordListStore still reloads from whatever the
     * preferences then hold. The backupInProgress flag is set on every save.
     */
    public void saveWordOrder() {
        JSONArray orderJson = new JSONArray();
        for (int i = 0; i < reorderAdapter.getCount(); i++) {
            orderJson.put(reorderAdapter.getItem(i).json);
        }
        try {
            DictBoxApp.getPreferences().put("wordlist-info", orderJson);
            DictBoxApp.savePreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WordListStore.getInstance().reloadWordInfos();

        DictBoxApp.getInstance().backupInProgress = true;

    }

    /**
     * Falls back to an empty array when the key is missing or is not an array, so a first run
     * shows an empty custom list instead of failing.
     */
    public JSONArray getSavedOrderJson() {
        JSONArray orderJson;
        try {
            orderJson = DictBoxApp
                    .getPreferences()
                    .getJSONArray("wordlist-info");
        } catch (Exception e) {
            e.printStackTrace();
            orderJson = new JSONArray();
        }
        return orderJson;
    }

    /**
     * Every element is cast to JSONObject, so the stored array must hold only objects. Items come
     * out in array order, which is the order saveWordOrder wrote.
     */
    public List<WordListItem> loadWordItems() {
        List<WordListItem> items = new ArrayList();
        JSONArray orderJson = getSavedOrderJson();
        for (int i = 0; i < orderJson.length(); i++) {
            JSONObject itemJson = (JSONObject) orderJson.opt(i);

            WordListItem item = new WordListItem(itemJson);
            items.add(item);
        }


        return items;
    }

    /**
     * The list behind reorderAdapter. ArrayAdapter works on the list it is given, so the adapter's
     * remove and insert change this list, and addWordList can append to it directly.
     */
    List<WordListItem> wordItems;

    /**
     * Each call replaces the adapter with one built from the stored JSON, so any in-memory item
     * change that was not saved is dropped.
     */
    private void reloadWordList() {

        wordItems = loadWordItems();
        reorderAdapter = new WordAdapter(wordItems);
        reorderListView.setAdapter(reorderAdapter);
    }


    /**
     * Used for both lists with different row layouts. Each layout must contain tv_word and
     * checkBoxSelection, because getView looks up both.
     */
    private class WordAdapter extends ArrayAdapter<WordListItem> {

        public WordAdapter(List<WordListItem> wordItems) {
            super(WordListOrderActivity.this, R.layout.listview_item_reorder, R.id.tv_word, wordItems);

        }

        public WordAdapter(List<WordListItem> wordItems, int resourceId) {
            super(WordListOrderActivity.this, resourceId, R.id.tv_word, wordItems);

        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            // A holder is created only when the superclass inflated a new row. A recycled row
            // already carries its holder in its tag from an earlier call.
            if (v != convertView && v != null) {
                // let's optimize by using a Holder
                ViewHolder holder = new ViewHolder();
                // this is what the ViewHolder collects
                holder.label = (TextView) v.findViewById(R.id.tv_word);
                holder.checkBox = (CheckBox) v.findViewById(R.id.checkBoxSelection);

                v.setTag(holder);
            }

            // this is where we optimize on scrolls
            ViewHolder holder = (ViewHolder) v.getTag();
            final WordListItem item = getItem(position);
            holder.label.setText(item.title);
            // The old listener is removed before setChecked. Otherwise, setting a recycled
            // checkbox would fire the previous row's listener and change another item's selected
            // flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.selected);
            // The new listener refers to this position's item, so ticking the box updates exactly
            // that item and then recounts the buttons.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.selected = isChecked;
                    updateButtonVisibility();
                }
            });


            return v;
        }

    }

    private class ViewHolder {
        public TextView label;
        public CheckBox checkBox;
    }

    /**
     * Counts the selected rows in both lists: exactly one custom list shows all three buttons,
     * more than one hides rename, and none hides everything. Selected built-in lists then override
     * this: next to custom ones they hide rename and delete, and on their own they show only
     * export. For example, one custom list plus History leaves only Export visible.
     */
    public void updateButtonVisibility() {


        int selectedCount = 0;
        for (int i = 0; i < reorderAdapter.getCount(); i++) {
            WordListItem item = reorderAdapter.getItem(i);
            if (item.selected) {
                selectedCount++;
            }
        }

        int builtInSelectedCount = 0;
        for (int i = 0; i < nonEditAdapter.getCount(); i++) {
            WordListItem item = nonEditAdapter.getItem(i);
            if (item.selected) {
                builtInSelectedCount++;
            }
        }
        if (selectedCount == 1) {
            renameButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);

        } else if (selectedCount > 1) {
            renameButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);

        } else {
            renameButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
        }
        if (selectedCount >= 1) {
            if (builtInSelectedCount > 0) {
                renameButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            if (builtInSelectedCount > 0) {
                exportButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * notifyDataSetChanged is needed so that visible checkboxes redraw unchecked; changing the
     * flags alone does not update rows already on screen.
     */
    public void clearSelection() {
        for (int i = 0; i < reorderAdapter.getCount(); i++) {
            reorderAdapter.getItem(i).selected = false;
        }
        reorderAdapter.notifyDataSetChanged();
        for (int i = 0; i < nonEditAdapter.getCount(); i++) {
            nonEditAdapter.getItem(i).selected = false;
        }
        nonEditAdapter.notifyDataSetChanged();
        renameButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        exportButton.setVisibility(View.GONE);
    }

    public void deleteSelected() {
        // i advances only when the item is kept, because a removal shifts the next item into slot
        // i. With [A*,B*,C]: A is removed, giving [B*,C]; B is removed, giving [C]; then i moves
        // past C. Only custom lists are scanned, so built-in lists are never deleted here. The
        // order is saved once, at the end.
        for (int i = 0; i < reorderAdapter.getCount(); ) {
            WordListItem item = reorderAdapter.getItem(i);
            if (item.selected) {
                resetNotification(reorderAdapter.getItem(i).fileNameSave);
                WordListStore.getInstance().deleteList(
                        reorderAdapter.getItem(i).fileNameSave);
                reorderAdapter.remove(reorderAdapter.getItem(i));

            } else {
                i++;
            }
        }
        saveWordOrder();
        renameButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        exportButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_Rename:
                // Create the fragment and show it as a dialog.
                String activeTitle = "";
                // The rename dialog opens with the title of the first selected custom list. Mode
                // is 1 here and 0 for the add menu, and the entered name comes back through
                // onRenameList.
                for (int i = 0; i < reorderAdapter.getCount(); i++) {
                    if (reorderAdapter.getItem(i).selected) {
                        activeTitle = reorderAdapter.getItem(i).title;
                        break;
                    }
                }

                FragmentManager fm = getSupportFragmentManager();
                AddWordlistDialog renameDialog = new AddWordlistDialog();
                renameDialog.setMode(1);
                renameDialog.setText(activeTitle);
                renameDialog.setListener(this);
                renameDialog.show(fm, "AddNewBookMarkDialog");

                break;
            case R.id.tv_Delete:
                // Joins the selected titles with commas, for example "A,B", for the confirm
                // message; the lists are deleted only if the user answers Yes.
                String message = "";
                for (int i = 0; i < reorderAdapter.getCount(); i++) {
                    WordListItem item = reorderAdapter.getItem(i);
                    if (item.selected) {
                        if (!message.equals("")) {
                            message += ",";
                        }
                        message += reorderAdapter.getItem(i).title;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setMessage(getString(R.string.msg_confirm_delete_items) + message
                        + "'?");
                builder.setCancelable(true);

                builder.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                deleteSelected();

                            }
                        });
                builder.setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.show();
                break;
            case R.id.tv_Export:
                // Opens the cloud chooser in export mode; the rest of the export flow continues
                // from there.
                showCloudChooser(false);
                break;
            default:
                break;
        }
    }

    /**
     * Lists the selected titles from both adapters and asks for confirmation. OK branches on
     * cloudType. For Dropbox without a link, the export is marked pending and OAuth starts, and
     * onResume finishes the job when the user returns. For a linked account, the upload task runs
     * at once.
     */
    private void showExportDialog(String destination) {
        String message = "";
        for (int i = 0; i < reorderAdapter.getCount(); i++) {
            WordListItem item = reorderAdapter.getItem(i);
            if (item.selected) {
                if (!message.equals("")) {
                    message += ",";
                }
                message += reorderAdapter.getItem(i).title;
            }
        }
        for (int i = 0; i < nonEditAdapter.getCount(); i++) {
            WordListItem item = nonEditAdapter.getItem(i);
            if (item.selected) {
                if (!message.equals("")) {
                    message += ",";
                }
                message += nonEditAdapter.getItem(i).title;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setMessage(getString(R.string.text_export) + " \"" + message + "\" " + destination);
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        switch (cloudType) {
                            case 1:
                                if (!DropboxConfig.getInstance().isLinked()) {
                                    pendingDriveAction = true;
                                    Auth.startOAuth2Authentication(WordListOrderActivity.this,
                                            DropboxConfig.getInstance().getAppKey());
                                } else {
                                    DictBoxUtils.executeParallel(new DropboxExportTask());
                                }
                                break;
                            case 2:
                                // export to google drive
                                boolean internetEnabled = DictBoxUtils.isNetworkAvailable();
                                // Having no network only shows a toast; the flow still goes on to
                                // build or use the Drive client.
                                if (!internetEnabled) {
                                    warnNoInternet();
                                }
                                // When driveClient.isConnected() is true, the export starts at once.
                                // Otherwise it is marked pending and buildDriveClient is called,
                                // which creates a client only if none exists. The pending export
                                // then starts from onConnected.
                                if (driveClient == null) {
                                    pendingDriveAction = true;
                                    buildDriveClient();
                                } else if (driveClient.isConnected()) {
                                    pendingDriveAction = true;
                                    startDriveExport();
                                } else {
                                    pendingDriveAction = true;
                                    buildDriveClient();
                                }
                                break;
                            default:
                                break;
                        }

                    }
                });
        builder.setNegativeButton(getString(R.string.text_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * Position 0 sets cloudType to 1 for Dropbox, and position 1 sets it to 2 for Google Drive. In
     * import mode, the matching listing screen opens; in export mode, the confirm dialog opens.
     * cloudType is set in both modes, so it affects onResume after an import as well.
     */
    private void showCloudChooser(final boolean isImport) {
        List<String> displayItems = new ArrayList<String>();
        displayItems.add("Dropbox");
        displayItems.add("Google Drive");

        final FragmentManager fm = getSupportFragmentManager();
        final CopyWordListDialog dialog = new CopyWordListDialog();
        dialog.items = displayItems;
        dialog.title = "Choose Cloud Storage";
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == 0) {
                    cloudType = 1;
                    if (isImport) {
                        Intent intent = new Intent(WordListOrderActivity.this,
                                DropboxListActivity.class);
                        startActivity(intent);
                    } else {
                        showExportDialog(getString(R.string.text_to_dropbox));
                    }

                }
                if (position == 1) {
                    cloudType = 2;
                    if (isImport) {
                        Intent intent = new Intent(WordListOrderActivity.this,
                                DriveListActivity.class);
                        startActivity(intent);
                    } else {
                        showExportDialog(getString(R.string.text_to_drive));
                    }
                }

                dialog.dismiss();
            }
        });

        // An exception from showing the chooser is printed, and the chooser then simply does not
        // appear.
        try {
            dialog.show(fm, "ListPopup");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends a new item with type 2 to the backing list, lets WordListStore store the updated
     * infos, and rebuilds the adapter from the preferences. It then creates storage for the list
     * under realTitle, reloads the store's infos and sets the backup flag.
     */
    private void addWordList(String displayTitle, String realTitle) {
        WordListItem item = new WordListItem(displayTitle,
                realTitle,2);
        wordItems.add(item);
        WordListStore.getInstance().storeWordInfos(wordItems);
        reloadWordList();

        WordListStore.getInstance().getOrCreateList(realTitle);
        WordListStore.getInstance().reloadWordInfos();
        DictBoxApp.getInstance().backupInProgress = true;
    }

    @Override
    public void onAddListWithWords(String title, boolean isCopy, List<WordItem> words) {
    }

    @Override
    public void onAddList(String filename) {
        if (DictBoxUtils.isPlainWord(filename)) {
            if (WordListStore.getInstance().findList(filename) != null) {
                Toast.makeText(this,
                        "Can't create " + filename
                                + ". Please try another name.",
                        Toast.LENGTH_SHORT).show();
            } else {
                addWordList(filename, filename);
            }
        } else {
            Toast.makeText(this, "Invalid name",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRenameList(String filename) {
        if (DictBoxUtils.isPlainWord(filename)) {
            if (WordListStore.getInstance().findList(filename) != null) {
                Toast.makeText(this,
                        "Can't create " + filename
                                + ". Please try another name.",
                        Toast.LENGTH_SHORT).show();
            } else {
                runningTask = new RenameTask();
                DictBoxUtils.executeParallel(runningTask, filename);
            }
        } else {
            Toast.makeText(this, "Invalid name",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any open dialog is dismissed first, so at most one progress dialog is shown. None is shown
     * when the activity is finishing.
     */
    public void showProgress(String info) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, info,
                    getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);
        }
    }

    /**
     * The field is cleared even when the dialog is not dismissed, so a later showProgress does not
     * try to dismiss a stale dialog.
     */
    public void hideProgress() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    ProgressDialog progressDialog;
    /**
     * Holds only the rename task; the export and unlink tasks are not stored and are not cancelled
     * in onDestroy.
     */
    AsyncTask runningTask;

    @Override
    protected void onDestroy() {
        // The dialog is closed before the task is cancelled, and errors from driveClient.disconnect() are
        // caught and ignored so that super.onDestroy always runs.
        hideProgress();
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        try {
            if (driveClient != null) {
                driveClient.disconnect();
            }
        }catch(Exception e){}
        super.onDestroy();
    }

    /**
     * Runs the rename off the main thread with a blocking progress dialog, which is closed in
     * onPostExecute.
     */
    class RenameTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.text_renaming));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            return renameSelected(params);

        }

        /**
         * Renames only the first selected custom list, because the loop breaks after one. The
         * WordList is fetched under the old fileNameSave before the item is changed, and the title
         * and fileNameSave both become the new name. The json is updated before saveWordOrder so
         * that the new name is stored. If nothing is selected, wordList stays null and nothing
         * changes.
         */
        protected Void renameSelected(String... params) {
            String title = params[0];
            WordList wordList = null;
            for (int i = 0; i < reorderAdapter.getCount(); i++) {
                if (!reorderAdapter.getItem(i).selected) {
                    continue;
                }
                wordList = WordListStore.getInstance().getOrCreateList(reorderAdapter.getItem(i).fileNameSave);

                reorderAdapter.getItem(i).title = title;
                reorderAdapter.getItem(i).fileNameSave = title;
                reorderAdapter.getItem(i).updateJson();
                saveWordOrder();

                DictBoxApp.getInstance().backupInProgress = true;

                break;
            }

            // The store moves the list contents to the new name and adds the returned list to
            // wordLists. It then refreshes the info for that title and saves everything.
            if (wordList != null) {
                wordList = WordListStore.getInstance().moveList(wordList, title);
                WordListStore.getInstance().wordLists.add(wordList);
                WordListStore.getInstance().renewWordInfo(title);
                WordListStore.getInstance().saveAll(true);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            finishRename(result);
        }

        /**
         * The progress dialog is hidden whatever the task did; a rename that stopped early still
         * closes it.
         */
        protected void finishRename(Void result) {
            super.onPostExecute(result);
            hideProgress();
            reloadWordList();
            clearSelection();

        }
    }

    /**
     * Uploads every selected list from both adapters. The result is SUCCESS when every upload
     * succeeded, SOMEFAIL when some did, and FAIL when none did.
     */
    private class DropboxExportTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WordListOrderActivity.this,
                    getString(R.string.text_exporting),
                    getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            int totalCount = 0;
            int successCount = 0;
            for (int i = 0; i < reorderAdapter.getCount(); i++) {
                if (reorderAdapter.getItem(i).selected) {
                    totalCount++;
                    boolean sucess = exportItemToDropbox(reorderAdapter.getItem(i));
                    if (sucess) {
                        successCount++;
                    }
                }
            }
            for (int i = 0; i < nonEditAdapter.getCount(); i++) {
                if (nonEditAdapter.getItem(i).selected) {
                    totalCount++;
                    boolean sucess = exportItemToDropbox(nonEditAdapter.getItem(i));
                    if (sucess) {
                        successCount++;
                    }
                }
            }
            // With nothing selected, 0 equals 0 and the result is SUCCESS. With 3 selected and 2
            // uploaded, it is SOMEFAIL.
            String ret = "FAIL";
            if (successCount == totalCount) {
                ret = "SUCCESS";
            } else if (successCount > 0) {
                ret = "SOMEFAIL";
            }
            return ret;
        }

        /**
         * The file name is the title, " - ", a timestamp in the pattern yyyy:MM:dd-HHmmss, and
         * ".txt". A list with no words returns false without uploading, so it counts as a failure.
         * A null client, or an IO or Dropbox exception, also returns false.
         */
        private boolean exportItemToDropbox(WordListItem item) {
            InputStream is = null;
            boolean ret = false;
            try {


                SimpleDateFormat dateformat = new SimpleDateFormat(
                        "yyyy:MM:dd-HHmmss");
                String currentDateandTime = dateformat.format(new Date());
                String filename = item.title + " - " + currentDateandTime
                        + ".txt";

                WordList wordList = WordListStore.getInstance().getOrCreateList(item.fileNameSave);
                String content = "";
                if (wordList.getCount() <= 0) {
                    return false;
                }

                // A clone is sorted so that the stored list's own order stays unchanged.
                ArrayList<SavedWord> sortedItems = (ArrayList<SavedWord>) ((ArrayList<SavedWord>) wordList.items)
                        .clone();
                Collections.sort(sortedItems, new ByDateComparator());
                for (int ii = 0; ii < sortedItems.size(); ii++) {

                    // Each line is the word followed by formatNotes(), with a newline after every
                    // line except the last. Two words give "w1n1\nw2n2".
                    if (ii < wordList.getCount() - 1) {
                        content += sortedItems.get(ii).word
                                + sortedItems.get(ii).formatNotes() + "\n";
                    } else {
                        content += sortedItems.get(ii).word
                                + sortedItems.get(ii).formatNotes();
                    }
                }

                is = new ByteArrayInputStream(content.getBytes("UTF-8"));

                // The file goes into /exports/ in OVERWRITE mode, so an upload with the same name
                // and second replaces the earlier file.
                DbxClientV2 client = DropboxClient.getClient();
                if (client != null) {
                    client.files().uploadBuilder("/exports/" + filename)
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(is);

                    ret = true;
                }

            } catch (IOException e) {
                Log.d("text", "error" + e.getMessage());
            } catch (DbxException e) {
                Log.d("text", "error" + e.getMessage());
            }
            return ret;
        }

        /**
         * Closes the task's own dialog, shows one toast for the result and always clears the
         * selection, which also hides the buttons.
         */
        protected void showDropboxExportResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();


            if (result.equals("SUCCESS")) {

                Toast.makeText(
                        WordListOrderActivity.this,
                        getString(R.string.msg_export_sucess),
                        Toast.LENGTH_LONG).show();

            } else if (result.equals("SOMEFAIL")) {

                Toast.makeText(
                        WordListOrderActivity.this,
                        getString(R.string.msg_export_some_fail),
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(
                        WordListOrderActivity.this,
                        getString(R.string.msg_export_fail),
                        Toast.LENGTH_LONG).show();

            }
            clearSelection();
        }

        @Override
        protected void onPostExecute(String result) {
            showDropboxExportResult(result);
        }
    }


    /**
     * Runs on a background thread, because every Drive call here blocks on await(). It requests a
     * sync first and continues only if the sync status passes isSuccess(). It then prepares the export
     * folder and writes one file per selected list.
     */
    private class DriveExportTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WordListOrderActivity.this,
                    getString(R.string.text_exporting),
                    getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret = "FAIL";
            int totalCount = 0;
            int successCount = 0;
            try {

                boolean result = false;

                if (driveRequestAllowed) {
                    com.google.android.gms.common.api.Status status = Drive.DriveApi
                            .requestSync(driveClient).await();
                    if (status.isSuccess()) {
                        result = prepareDriveFolder("Dict Box", "exports");
                        if (result) {
                            for (int i = 0; i < reorderAdapter.getCount(); i++) {
                                if (reorderAdapter.getItem(i).selected) {
                                    totalCount++;
                                    boolean sucess = exportItemToDrive(reorderAdapter.getItem(i));
                                    if (sucess) {
                                        successCount++;
                                    }
                                }
                            }
                            for (int i = 0; i < nonEditAdapter.getCount(); i++) {
                                if (nonEditAdapter.getItem(i).selected) {
                                    totalCount++;
                                    boolean sucess = exportItemToDrive(nonEditAdapter.getItem(i));
                                    if (sucess) {
                                        successCount++;
                                    }
                                }
                            }

                        }
                    } else if (status.getStatusCode() == 1507) {
                        // Drive sync requests are rate limited
                        driveRequestAllowed = false;
                        // In this case totalCount and successCount both stay 0, so neither branch
                        // below changes the result and it stays RATE_LIMIT.
                        ret = "RATE_LIMIT";

                    }
                }
                // The buffers stored by prepareDriveFolder are released only after all files are
                // written. An exception before this point skips the release.
                if (folderResult != null) {
                    folderResult.release();
                }
                if (searchResult != null) {
                    searchResult.release();
                }

                // Unlike the Dropbox task, an empty run here ends as FAIL, because SUCCESS needs
                // at least one file. Any exception also sets FAIL.
                if (totalCount > 0 && successCount == totalCount) {
                    ret = "SUCCESS";
                } else if (successCount > 0) {
                    ret = "SOMEFAIL";
                }
            } catch (Exception e) {
                ret = "FAIL";
            }


            return ret;
        }

        /**
         * Builds the same sorted text as the Dropbox export. It reads the folder id that
         * prepareDriveFolder saved, creates new contents and writes the text into them. It then
         * creates a text/plain file with the timestamped name in that folder. It returns true only
         * when the create result's status passes isSuccess(); an empty list, an empty id or any exception
         * gives false.
         */
        private boolean exportItemToDrive(WordListItem item) {


            try {


                SimpleDateFormat dateformat = new SimpleDateFormat(
                        "yyyy:MM:dd-HHmmss");
                String currentDateandTime = dateformat.format(new Date());
                String filename = item.title + " - " + currentDateandTime
                        + ".txt";

                WordList wordList = WordListStore.getInstance().getOrCreateList(item.fileNameSave);
                String content = "";
                if (wordList.getCount() <= 0) {
                    return false;
                }

                ArrayList<SavedWord> sortedItems = (ArrayList<SavedWord>) ((ArrayList<SavedWord>) wordList.items)
                        .clone();
                Collections.sort(sortedItems, new ByDateComparator());
                for (int ii = 0; ii < sortedItems.size(); ii++) {

                    if (ii < wordList.getCount() - 1) {
                        content += sortedItems.get(ii).word
                                + sortedItems.get(ii).formatNotes() + "\n";
                    } else {
                        content += sortedItems.get(ii).word
                                + sortedItems.get(ii).formatNotes();
                    }
                }

                driveFolderId = DictBoxApp
                        .getPreferences().optString(
                                Config.googleDriveExportIdKey,
                                "");

                DriveId folderDriveId = DriveId
                        .decodeFromString(driveFolderId);
                // An empty stored id means no export folder was recorded, so no file is created.
                if (driveFolderId.length() == 0) {

                    return false;
                }

                if (folderDriveId != null) {
                    DriveFolder folder = folderDriveId.asDriveFolder();
                    if (folder != null && folder.getDriveId() != null) {
                        DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi
                                .newDriveContents(getDriveClient()).await();

                        if (driveContentsResult.getStatus().isSuccess()) {
                            DriveContents driveContents = driveContentsResult
                                    .getDriveContents();

                            OutputStream outputStream = driveContents
                                    .getOutputStream();
                            // The writer uses the platform default charset. Closing it also closes
                            // the contents' output stream, so all the text is flushed before
                            // createFile uses the contents.
                            Writer writer = new OutputStreamWriter(outputStream);
                            try {
                                writer.write(content);
                                writer.close();
                            } catch (IOException e) {
                                Log.e(logTag, String.valueOf(e.getMessage()));
                            }

                            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                    .setTitle(filename)
                                    .setMimeType("text/plain").build();

                            DriveFolder.DriveFileResult fileResult = folder
                                    .createFile(getDriveClient(), changeSet,
                                            driveContents).await();

                            if (fileResult.getStatus().isSuccess()) {
                                return true;
                            }

                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }


        /**
         * Any result string other than the four checked here shows no toast. The selection is
         * cleared in every case.
         */
        protected void showDriveExportResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();


            if (result.equals("SUCCESS")) {

                Toast.makeText(
                        WordListOrderActivity.this,
                        getString(R.string.msg_export_drive_sucess),
                        Toast.LENGTH_LONG).show();

            } else if (result.equals("SOMEFAIL")) {

                Toast.makeText(
                        WordListOrderActivity.this,
                        getString(R.string.msg_export_drive_some_fail),
                        Toast.LENGTH_LONG).show();

            } else if (result.equals("FAIL")) {

                Toast.makeText(
                        WordListOrderActivity.this,
                        getString(R.string.msg_export_fail),
                        Toast.LENGTH_LONG).show();

            } else if (result.equals("RATE_LIMIT")) {

                Toast.makeText(
                        WordListOrderActivity.this,
                        "Sync requests are rate limited. Please try later!",
                        Toast.LENGTH_LONG).show();

            }

            clearSelection();
        }

        @Override
        protected void onPostExecute(String result) {
            showDriveExportResult(result);
        }
    }

    /**
     * Unlinks Dropbox on a background thread while a progress dialog blocks the screen, then
     * refreshes the unlink menu item.
     */
    private class UnlinkDropboxTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WordListOrderActivity.this,
                    "Unlink Dropbox",
                    getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret = "";
            // The stored token is emptied and saved before the server call, so it is gone locally
            // even if tokenRevoke throws. In that case clear() and the reset of
            // AuthActivity.result are skipped. The reset drops the SDK's stored authorization
            // result, which Auth.getOAuth2Token reads. Without it, onResume could save and
            // initialize the old token again.
            if (DropboxConfig.getInstance().isLinked()) {


                try {
                    DictBoxApp.getPreferences().put("DROPBOX_TOKEN_V2", "");
                    DictBoxApp.savePreferences();
                    DropboxClient.getClient().auth().tokenRevoke();
                    DropboxClient.clear();
                    // clear operation cache result
                    AuthActivity.result = null;
                } catch (DbxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return ret;
        }


        /**
         * updateUnlinkVisibility hides the unlink item once the account is no longer linked.
         */
        protected void showUnlinkResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            updateUnlinkVisibility();
        }

        @Override
        protected void onPostExecute(String result) {
            showUnlinkResult(result);
        }
    }

}
