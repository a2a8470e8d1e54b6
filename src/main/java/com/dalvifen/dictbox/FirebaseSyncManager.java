/*
 * Keeps the local word lists in step with one node per Google account in the Firebase Realtime
 * Database. A lazily created singleton signs in with Google, subscribes to EventBus, and, once
 * startWordSync has run loadState, attaches a child listener under words/<encoded email>. Local
 * list changes and remote additions and removals are each gathered in their own list, debounced by
 * 3000 ms on a Handler, and then handled by AsyncTasks that write to the database or to
 * WordListStore. Every entry written carries an "added-to" map of device syncer ids, and a removal
 * carries a "remover" id, so a device can skip echoes of its own writes. Actions not yet confirmed
 * by the database are saved as JSON in preferences and reloaded by loadState, which must run
 * before events are queued because it creates the lists and handlers the rest of the class uses.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.model.SearchQuery;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class FirebaseSyncManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static private FirebaseSyncManager instance;
    String logTag = "FirebaseManager";
    /**
     * Set true by RestoreTask while a restore runs; reset when it finishes, or by
     * checkRemoteBackup on any path that cannot start one.
     */
    public boolean restoring = false;
    /**
     * Optional; every callback site checks it for null first.
     */
    AuthListener listener;

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }


    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    private FirebaseUser currentUser;
    private GoogleApiClient googleApiClient;
    /**
     * At most one dialog is tracked; showProgress dismisses the previous one before showing
     * another.
     */
    ProgressDialog progressDialog;
    /**
     * Non-null only between startWordSync and clearSession; queueEvent drops events while it is
     * null.
     */
    private DatabaseReference wordRef;
    private DatabaseReference rootRef;
    Context appContext;
    /**
     * All three handlers are created in loadState with new Handler(), so they run on the looper of
     * the thread that called it; each one debounces a single runnable.
     */
    Handler itemHandler;
    Handler eventHandler;
    Handler removeHandler;
    /**
     * Built once and reused, so clearSession detaches the same instance that startWordSync
     * attached.
     */
    ChildEventListener childListener;
    /**
     * Actions already sent to the database whose completion callback has not fired yet; persisted
     * together with the uncommitted ones so they survive a restart.
     */
    private List<Map> inFlightActions;
    /**
     * Actions collected locally and not yet pushed; refilled from the "uncommittedactions"
     * preference in loadState.
     */
    private List<Map> uncommittedActions;
    /**
     * Remote entries waiting to be applied locally; an entry leaves this list only after its
     * write-back completes.
     */
    private List<Map> queuedItems;
    private List<Map> pendingRemovals;
    private List<SearchQuery> pendingEvents;
    boolean enabled = false;
    /**
     * Posted 3000 ms after a remote addition and handed to DictBoxUtils.executeSerial, so a burst
     * of additions is applied in one batch.
     */
    private Runnable queueRunnable = new Runnable() {
        public void run() {
            DictBoxUtils.executeSerial(new ProcessQueueTask(), new Integer[0]);
        }
    };
    private Runnable eventRunnable = new Runnable() {
        public void run() {
            DictBoxUtils.executeSerial(new CollectActionsTask(), new SearchQuery[0]);
        }
    };
    private Runnable removalRunnable = new Runnable() {
        public void run() {
            DictBoxUtils.executeSerial(new RemoteRemovalTask(), new Integer[0]);
        }
    };

    /**
     * Unregisters before registering because EventBus throws if the same subscriber is registered
     * twice.
     */
    public FirebaseSyncManager() {
        appContext=DictBoxApp.getInstance().getApplicationContext();
        //register event
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        initFirebase();
    }

    static public FirebaseSyncManager getInstance() {
        if (instance == null) {
            instance = new FirebaseSyncManager();
        }
       return instance;
    }

    /**
     * The auth state listener keeps currentUser up to date.
     */
    public void initFirebase() {
        // Initialize FirebaseAuth
        firebaseAuth = FirebaseAuth.getInstance();
        // Root of the database; every word path in this class is built as a child of it.
        rootRef = FirebaseDatabase.getInstance().getReference();
        // Only keeps currentUser up to date and logs it; sync itself is driven by the email stored
        // in preferences.
        authStateListener =  new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                currentUser = firebaseAuth.getCurrentUser();
                if ( currentUser != null) {
                    // User is signed in
                    Log.d(logTag, "onAuthStateChanged:signed_in:" + currentUser.getUid());
                } else {
                    // User is signed out
                    Log.d(logTag, "onAuthStateChanged:signed_out");
                }
            }
        };
        firebaseAuth.addAuthStateListener(authStateListener);

    }


    /**
     * Must be called before startSignIn. The ID token requested with the web client id is what
     * signInWithAccount turns into a Firebase credential; enableAutoManage ties the client's
     * connection to the activity's lifecycle.
     */
    public void initGoogleClient(final FragmentActivity activity) {
        // Configure Google Sign In
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by signInOptions.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
                        // be available.
                        Log.d(logTag, "onConnectionFailed:" + connectionResult);
                        Toast.makeText(appContext, "Google Play Services Error.",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

    /**
     * Shows a non-cancelable dialog so the user has to wait for the auth result; if the activity
     * is finishing, no new dialog is shown.
     */
    public void showProgress(Activity activity, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, message,
                    activity.getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);
        }

    }


    /**
     * The reference is cleared even when the activity is finishing and the dialog is left
     * undismissed.
     */
    public void hideProgress(Activity activity) {
        if (progressDialog != null) {
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    public void startSignIn(FragmentActivity activity) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The request code 9001 has to match the check in handleSignInResult.
        activity.startActivityForResult(signInIntent, 9001);
    }

    /**
     * Results with any other request code are ignored. On success the email and display name are
     * stored (storage errors are swallowed) before the Firebase sign-in starts.
     */
    public void handleSignInResult(Activity activity, int requestCode, Intent data) {
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                Log.d(logTag, "GoogleSignInResult success");
                // Signed in successfully
                GoogleSignInAccount acct = result.getSignInAccount();
                // The email serves as the user id; encodeKey later percent-encodes it into the
                // database path.
                String userId = acct.getEmail();
                String userName = acct.getDisplayName();
                Log.d(logTag, "my name:" + userName);
                try {
                    DictBoxApp.getPreferences().put(Config.googleEmailKey, userId);
                    DictBoxApp.getPreferences().put(Config.googleNameKey, userName);
                }catch (Exception e) {

                }

                signInWithAccount(acct, activity);


            } else {
                Toast.makeText(appContext, "Sign In failed!",
                        Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onSignInFailed("");
                }

            }
        }

    }
    /**
     * Returns null if the key was never stored; after signOut it returns "", so callers also check
     * the length.
     */
    public String getUserId() {
        if (DictBoxApp.getPreferences().has(Config.googleEmailKey)) {
            return DictBoxApp.getPreferences().optString(Config.googleEmailKey, null);
        }else {
            return  null;
        }
    }
    /**
     * Exchanges the Google account for a Firebase session. On success the listener gets the stored
     * email as the user id; the progress dialog is hidden on both the completion path and the
     * failure path.
     */
    private void signInWithAccount(GoogleSignInAccount acct, final Activity activity) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + acct.getId());

        showProgress(activity, "Login with Google");
        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {

                        Log.d(logTag, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            Log.w(logTag, "signInWithCredential", task.getException());
                            Toast.makeText(appContext, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onSignInFailed("");
                            }

                        }else {
                            if (listener != null) {
                                listener.onSignedIn(getUserId());
                            }
                        }
                        hideProgress(activity);


                    }
                }).addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (listener != null) {
                    listener.onSignInFailed("");
                }
                hideProgress(activity);

            }
        });
    }


    public static String encodeKey(String value) {
        String key = null;
        try {
            key = urlEncode(value, "UTF-8").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }
    // Percent-encodes control, non-ASCII and reserved characters, with "#", "$" and "/" that a key can't hold
    public static String urlEncode(String s, String charset) throws UnsupportedEncodingException {
        // Works on UTF-8 bytes, so a non-ASCII character becomes several escapes, for example "é"
        // (bytes C3 A9) becomes "%C3%A9".
        byte[] bytes = s.getBytes(charset);
        StringBuilder result = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; ++i) {
            // Java bytes are signed; adding 256 maps -61 to 195 (0xC3) so the range checks below
            // work on 0..255.
            int ch = bytes[i] >= 0 ? bytes[i] : 256 + bytes[i];
            if (ch <= 32 || ch >= 127 ||
                    ch == 34 || ch == 35 || ch == 36 || ch == 37 || ch == 47 || ch == 60 || ch == 62 || ch == 32 || ch == 91 || ch == 92 || ch == 93 || ch == 94 || ch == 96 || ch == 123 ||
                    ch == 124 || ch == 125 ) {
                // Two uppercase hex digits per byte, for example a space (32) becomes "%20".
                result.append(String.format("%%%02X", ch));
            } else {
                result.append((char) ch);
            }
        }
        return result.toString();
    }


   /**
    * Runs only when sync is enabled or forced and a user id is stored. It returns true once the
    * user's word path is set and loadState has started the initial sync. The child listener is
    * then attached, so remote changes arrive.
    */
   public boolean startWordSync(boolean force) {
       // Sync runs only when auto-sync is on in preferences or the caller forces it, and a
       // non-empty email is stored.
       if ((DictBoxApp.getPreferences().optBoolean(Config.autoSyncEnabledKey, false)|| force) && getUserId() != null && getUserId().length()>0) {
           String userId = encodeKey(getUserId());
           if (userId != null) {
               String path = String.format("words/%s", userId);
               // The path contains a slash, so child() resolves it as two levels, words then the
               // encoded email.
               wordRef = rootRef.child(path);
               // Must come before the listener is attached, because the listener callbacks use the
               // handlers and lists that loadState creates.
               this.loadState();
               wordRef.addChildEventListener(getChildListener());
               return true;
           }

       }
       return false;

    }


    /**
     * Delivered on the main thread. The word field carries the notification name; events with any
     * other name are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchQuery event) {
        Log.d(logTag, "onMessageEvent" + event.word);
        if (event.word.equals(Config.notificationWordListChanged)) {
            //sync state
            this.queueEvent(event);
        }
        if (event.word.equals(Config.notificationPrepareForSaving)) {
            this.onPersistEvent(event);
        }


    }
    /**
     * Applies the queued remote entries to local lists. It works on a copy made under the queue
     * lock, so onChildAdded can keep appending during the loop.
     */
    private void processQueuedItems() {
        List<Map> list;
        synchronized (queuedItems) {
            list = (ArrayList<Map>)((ArrayList<Map>)queuedItems).clone();
        }

        if (list != null && list.size() > 0) {
            for (final Map item : list) {
                try {
                    if (item instanceof  Map && item.get("added-to") != null) {
                        Map addedTo =(Map) item.get("added-to");
                        // Entries whose "added-to" map already flags this device are skipped,
                        // because they are already present locally.
                        if ( addedTo.get(this.getSyncerId()) != null && (Boolean) addedTo.get(this.getSyncerId())) {
                            Log.d(logTag, "skip this item");
                            continue;
                        }
                    }
                    WordList wordList = WordListStore.getInstance().getOrCreateList((String)item.get("list"));
                    String word = (String)item.get("word");
                    // The stored timestamp is in seconds and Date takes milliseconds, so 90
                    // becomes Date(90000).
                    Date timeStamp = new Date(DictBoxUtils.toLong(item.get("timestamp"))*1000);
                    Map infoDict = new HashMap();
                    // Every field except the four bookkeeping keys is passed on as the word's
                    // details.
                    infoDict.putAll(item);
                    infoDict.remove("word");
                    infoDict.remove("list");
                    infoDict.remove("added-to");
                    infoDict.remove("timestamp");
                    // mark sender
                    Map extras = new HashMap();
                    // The "remote" sender lets CollectActionsTask skip the resulting list-change
                    // event, so the entry is not uploaded again.
                    extras.put("sender", "remote");
                    wordList.addWordWithDetails(word, timeStamp, false, false, infoDict, extras);

                    Map marked = new HashMap();
                    marked.putAll(item);
                    // Writes the entry back with this device added to "added-to", so later
                    // additions of the same entry are skipped here.
                    this.markAsAddedHere(marked);
                    DatabaseReference ref = getWordRef(word, wordList.getDisplayName());
                    ref.setValue(marked, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            synchronized (queuedItems) {
                                // Runs whether or not databaseError is set. An item whose
                                // processing threw stays queued and is picked up again by the next
                                // batch.
                                queuedItems.remove(item);
                            }

                        }
                    });

                }catch (Exception e) {

                }

            }
        }



    }
    /**
     * Resets every list and handler, so calling it again drops anything queued before. It then
     * reloads the saved actions and starts the initial sync.
     */
    void loadState() {
       inFlightActions = new ArrayList<>();
       uncommittedActions = new ArrayList<>();
        queuedItems = new ArrayList<>();
        pendingRemovals = new ArrayList<>();
        pendingEvents = new ArrayList<>();
        itemHandler = new Handler();
        eventHandler = new Handler();
        removeHandler = new Handler();

        //get saved state
        JSONArray savedActions = null;
        try {
            // A missing or unparsable preference leaves savedActions null, and the loop is
            // skipped.
            savedActions = new JSONArray(DictBoxApp.getPreferences().getString("uncommittedactions"));
        }catch (Exception e) {

        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if (savedActions != null) {
            for (int i = 0; i < savedActions.length(); i++) {
                // Each saved element is turned back into a Map from its JSON text and queued again
                // as uncommitted, including actions that were in flight when they were saved.
                Map action = gson.fromJson(savedActions.opt(i).toString(), Map.class);
                uncommittedActions.add(action);
            }
        }
        startInitialSync();

    }
    /**
     * Locks on this so two threads cannot each create a different id. The id is the current time
     * in milliseconds, which is digits only and so unchanged by encodeKey, for example "1234567".
     */
    String getSyncerId() {
        synchronized(this) {
            String syncerId = DictBoxApp.getPreferences().optString("syncerid");
            if (syncerId == null || syncerId.length() == 0) {
                syncerId = encodeKey(String.format("%d", new Date().getTime()));
                // Stored so the id stays the same across launches until clearLocalData removes it.
                DictBoxApp.putPreference("syncerid", syncerId);
            }

            return syncerId;
        }
    }
    // Records in "added-to" that this device already has the entry
    void markAsAddedHere(Map map) {
        Map existingUsed = (Map)map.get("added-to");
        if (existingUsed == null ) {
            existingUsed = new HashMap();
        }
        Map newUsed = new HashMap();
        newUsed.putAll(existingUsed);
        newUsed.put(getSyncerId(), true);
        map.put("added-to", newUsed);
    }
    DatabaseReference getWordRef(String word, String listName) {
        // There is one node per list and word pair, so writing the same pair again replaces it.
        // For example, list "My List" and word "a.b" give the key "My%20List__a%2Eb".
        String key = String.format("%s__%s" , encodeKey(listName), encodeKey(word));
        String refPath = String.format("words/%s/%s", encodeKey(this.getUserId()), key);
        return rootRef.child(refPath);
    }
    /**
     * Created lazily and cached, so repeated calls return the same instance.
     */
    ChildEventListener getChildListener() {
        if ( childListener != null) {
            return  childListener;
        }
        childListener =  new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                try {

                    if (dataSnapshot != null) {
                        // Cancelling before reposting means a burst of new children leads to a
                        // single ProcessQueueTask, 3000 ms after the last one arrives.
                        itemHandler.removeCallbacks(queueRunnable);
                        Map item = (Map)dataSnapshot.getValue();
                        if (item instanceof  Map && item.get("added-to") != null) {
                            Map addedTo =(Map) item.get("added-to");
                            if ( addedTo.get(getSyncerId()) != null && (Boolean) addedTo.get(getSyncerId())) {
                                // Skips entries that this device wrote or already applied.
                                return;
                            }
                        }
                        synchronized (queuedItems) {
                            queuedItems.add(item);
                        }

                        itemHandler.postDelayed(queueRunnable, 3000);
                    }



                }catch (Exception e) {

                }

            }

            // Changes to an existing entry are not applied locally.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            // The snapshot holds the removed value, so the list, word and "remover" fields are
            // still readable.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {

                    if (dataSnapshot != null) {
                        Map item = (Map)dataSnapshot.getValue();
                        // pushUncommittedActions writes this device's id to "remover" before
                        // deleting the entry, so the device ignores the removals it made itself.
                        if (item instanceof Map && item.get("remover") != null && ((String)item.get("remover")).equals(getSyncerId())) {
                            return;

                        }
                        // Debounced the same way as additions: each removal pushes
                        // RemoteRemovalTask 3000 ms later.
                        removeHandler.removeCallbacks(removalRunnable);
                        synchronized (pendingRemovals) {
                            pendingRemovals.add(item);
                        }
                        removeHandler.postDelayed(removalRunnable, 3000);
                    }

                }catch (Exception e) {

                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        return childListener;
    }
    /**
     * Acts only when a user id is stored; unregistering first avoids the EventBus error on double
     * registration.
     */
    void reregisterEventBus() {

        String userId = this.getUserId();
        if (userId != null && userId.length()>0) {
            //register queue and work related to events
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().register(this);

        }

    }
    void onPersistEvent(SearchQuery event) {
        // Uses DictBoxUtils.executeParallel, so saving does not wait behind the serial sync tasks.
        DictBoxUtils.executeParallel(new PersistActionsTask(), new String[0]);
    }
    /**
     * Saves the in-flight actions followed by the uncommitted ones as one JSON array, so loadState
     * requeues both. Does nothing when no user is stored or loadState has not run yet.
     */
    void persistUncommittedActions() {
        String userId = this.getUserId();
        if (userId != null && userId.length() > 0 && inFlightActions != null && uncommittedActions != null) {
            List<Map> combined = new ArrayList<>();
            List<Map> actions;
            // Takes the same lock as addToList and removeFromList, so the snapshot does not change
            // while it is copied.
            synchronized (this) {
                combined.addAll(inFlightActions);
                actions = (ArrayList<Map>)((ArrayList<Map>)uncommittedActions).clone();
            }
            combined.addAll(actions);

            Gson gson = new Gson();
            String saved = gson.toJson(combined);
            DictBoxApp.putPreference("uncommittedactions", saved);
            // Flushes right away, so the actions survive if the process is killed.
            DictBoxApp.savePreferences();

        }
    }
    /**
     * Drops the event if no user is stored or sync has not started. Otherwise the event is queued,
     * and any pending collection is pushed back to 3000 ms after this call.
     */
    public void queueEvent(SearchQuery event) {
        String userId = this.getUserId();
        if (userId == null || userId.length() == 0) {
            return ;
        }
        if (wordRef == null) {
            return ;
        }
        eventHandler.removeCallbacks(eventRunnable);
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }

        eventHandler.postDelayed(eventRunnable, 3000);
    }

    /**
     * Locks on this, which persistUncommittedActions and pushUncommittedActions also use for their
     * snapshots.
     */
    void addToList(Map item, List<Map> list) {
        synchronized (this) {
            list.add(item);
        }

    }
    void removeFromList(Map item, List<Map> list) {
        synchronized (this) {
            // Map equality compares contents, so the first action with the same keys and values is
            // removed.
            list.remove(item);
        }

    }
    /**
     * Sends each uncommitted action to the database. Each action is taken out of
     * uncommittedActions first; only an action with word-info moves to inFlightActions, and the
     * rest are dropped.
     */
    void pushUncommittedActions() {
       List<Map> actions;
        synchronized (this) {
            actions = (ArrayList<Map>)((ArrayList<Map>)uncommittedActions).clone();
        }

        for (final Map action : actions ) {
            try {
                this.removeFromList(action, this.uncommittedActions);
                String wordAction = (String)action.get("word_action");
                String listName = (String)action.get("list");
                // Dates in the word info are turned into timestamps before the map is written.
                Map wordInfo = WordListStore.convertDateToTimestamp((Map)action.get("word-info"));

                if (wordInfo != null) {
                    this.addToList(action, inFlightActions);
                    wordInfo.put("list", listName);
                    // Marking this device lets its own child listener skip the echo of this write.
                    this.markAsAddedHere( wordInfo);
                    DatabaseReference ref = getWordRef((String)wordInfo.get("word"), listName);
                    if (wordAction.equals(Config.addAction)) {
                        ref.setValue(wordInfo, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // Runs whether or not databaseError is set, so the action is not
                                // persisted again.
                                removeFromList(action, inFlightActions);
                            }
                        });
                    }else if (wordAction.equals(Config.removeAction)) {
                        DatabaseReference remover = ref.child("remover");
                        // Written before removeValue, so the snapshot that onChildRemoved receives
                        // carries this device's id.
                        remover.setValue(getSyncerId());
                        ref.removeValue( new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                removeFromList(action, inFlightActions);
                            }
                        });

                    }
                }


            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Without a stored user the upload is skipped and only the EventBus registration is refreshed.
     */
    void startInitialSync() {
        String userId = this.getUserId();
        if (userId == null || userId.length() == 0) {
            // not sign in yet
            this.reregisterEventBus();
            return ;
        }
        // Runs after the saved actions have been requeued by loadState, so the first push also
        // includes them.
        DictBoxUtils.executeSerial(new InitialSyncTask(), new String[0]);

    }

    private void restoreFromSnapshot(DataSnapshot snapshot) {
        DictBoxUtils.executeSerial(new RestoreTask(), new DataSnapshot[]{snapshot});
    }
    /**
     * A null uid falls back to the stored email. The whole node is read once and handed to
     * RestoreTask; every path that does not start the task clears restoring.
     */
    public void checkRemoteBackup(String uid) {
        if (uid == null) {
            uid = getUserId();
        }
        if (uid == null || uid.length() == 0) {
            // not sign in yet
            this.restoring = false;
            return ;
        }
        String userId = encodeKey(uid);
        if (userId == null) {
            this.restoring = false;
            return;
        }
        String rootPath = String.format("words/%s", userId);
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        try {
            database.getReference().child(rootPath).addListenerForSingleValueEvent( new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot != null) {
                        restoreFromSnapshot(snapshot);
                    }else {
                        restoring = false;
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    restoring = false;

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            restoring = false;
        }
    }
    /**
     * Saves the pending actions on a background task, then detaches the listener and clears
     * wordRef so queueEvent stops accepting events. Removing the first-sync flag makes the next
     * initial sync upload all local words again.
     */
    void clearSession() {
        DictBoxUtils.executeParallel(new PersistActionsTask(), new String[0]);
        if (wordRef != null && getChildListener() != null) {
            wordRef.removeEventListener(getChildListener());
            wordRef = null;
        }
        DictBoxApp.removePreference(Config.addedLocalWordsForFirstSyncKey);


    }

    void clearLocalData() {
        // With the id gone, the next getSyncerId creates a new one, so entries flagged for the old
        // id are no longer skipped.
        DictBoxApp.removePreference("syncerid");
        DictBoxApp.removePreference("uncommittedactions");
        DictBoxApp.removePreference(Config.addedLocalWordsForFirstSyncKey);

        // Flushes the removals to storage off the main thread.
        DictBoxUtils.executeParallel(new SaveBackupTask(), new String[0]);



    }

    /**
     * Performs the one-time upload of every local word, then pushes all pending actions;
     * onPostExecute re-registers EventBus on the main thread.
     */
    public  class InitialSyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return syncLocalWords(params);
        }
        @Override
        protected void onPostExecute(String result) {
            onSyncDone(result);
        }
        protected String syncLocalWords(String... params) {
            boolean firstSyncDone = DictBoxApp.getPreferences().optBoolean(Config.addedLocalWordsForFirstSyncKey, false);
            if ( firstSyncDone ) {
                Log.d(logTag, "first sync done before");
            }else {
                List<WordList> lists  = null;
                synchronized (WordListStore.getInstance()) {
                    lists = WordListStore.getInstance().getAllLists();
                }
                for (WordList wordList : lists) {
                    ArrayList<SavedWord> items;
                    synchronized (wordList) {
                        // Copies the items under the list's own lock so they can be read while the
                        // list keeps changing.
                        items = (ArrayList<SavedWord>)((ArrayList)(wordList).items).clone();
                    }
                    for (SavedWord word : items) {
                        Map action = new HashMap();
                        action.put("word-info", word.toMap());
                        action.put("word_action", Config.addAction);
                        action.put("list", wordList.getDisplayName());
                        addToList(action, uncommittedActions);
                    }
                }
                // Set once every word has been queued, so later sign-ins only push pending
                // actions.
                DictBoxApp.putPreference(Config.addedLocalWordsForFirstSyncKey, Boolean.valueOf(true));
                DictBoxApp.savePreferences();
            }
            //push uncommitted actions
            pushUncommittedActions();
            return null;

        }
        protected void onSyncDone(String result) {
            super.onPostExecute(result);
            reregisterEventBus();
        }
    }
    /**
     * Turns the debounced list-change events into actions and pushes them all at once.
     */
    public class CollectActionsTask extends AsyncTask<SearchQuery, Integer, String> {
        @Override
        protected String doInBackground(SearchQuery... params) {
            return collectActions(params);
        }
        @Override
        protected void onPostExecute(String result ) {
            onCollectDone(result);
        }
        protected String collectActions(SearchQuery... params) {
            List<SearchQuery> events;
            synchronized (pendingEvents) {
                events = (ArrayList<SearchQuery>)((ArrayList<SearchQuery>)pendingEvents).clone();
            }

            for (SearchQuery event : events) {
                Map info = event.extras;
                WordList wordList = event.target;
                // Each event carries its actions in extras under "word-actions"; the event's
                // target list supplies the list name.
                List<Map> actions = (List<Map>)info.get("word-actions");
                for (Map action : actions) {
                    // Actions that came from remote sync are not sent back.
                    if (action.get("sender") != null && action.get("sender").equals("remote")) {
                        continue ;
                    }
                    Map record = new HashMap();
                    record.putAll(action);
                    record.put("list", wordList.getDisplayName());
                    addToList(record, uncommittedActions);
                }
                synchronized (pendingEvents) {
                    // An event is removed only after all of its actions are queued.
                    pendingEvents.remove(event);
                }

            }
            pushUncommittedActions();
            return null;
        }
        protected void onCollectDone(String result ) {
            super.onPostExecute(result);
        }
    }
    /**
     * Applies the debounced remote removals to local lists and saves them.
     */
    public class RemoteRemovalTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return removeRemoteActions(params);
        }
        @Override
        protected void onPostExecute(String result ) {
            onRemoveDone(result);
        }

        /**
         * Removals use findList, so a removal never creates a list. Each item is dropped from
         * pending whether or not a list was found; the changed lists are then saved.
         */
        protected String removeRemoteActions(Integer... params) {
            List<Map> list;
            synchronized (pendingRemovals) {
                list = (ArrayList<Map>)((ArrayList<Map>)pendingRemovals).clone();
            }
            if (list != null && list.size() > 0) {
                for (Map item : list) {
                    if (item instanceof Map) {

                        WordList wordList = WordListStore.getInstance().findList((String)item.get("list"));
                        if (wordList != null) {
                            Map extras = new HashMap();
                            extras.put("sender", "remote");
                            // Marking the removal as remote keeps CollectActionsTask from sending
                            // it back.
                            wordList.removeWordWithInfo((String)item.get("word"), extras);
                        }
                    }
                    pendingRemovals.remove(item);
                }
                // Runs only when the batch had at least one item.
                WordListStore.getInstance().saveListsNow(false);
            }
            return null;

        }
        protected void onRemoveDone(String result ) {
            super.onPostExecute(result);
        }
    }
    /**
     * Applies the queued remote additions and then saves every list at once.
     */
    public class ProcessQueueTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return processQueue(params);
        }
        @Override
        protected void onPostExecute(String result) {
           onProcessDone(result);
        }
        protected String processQueue(Integer... params) {
            processQueuedItems();
            WordListStore.getInstance().saveListsNow(false);
            return null;
        }
        protected void onProcessDone(String result ) {
            super.onPostExecute(result);
        }
    }
    /**
     * Only flushes preferences, off the main thread.
     */
    public class SaveBackupTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return saveBackup(params);
        }
        @Override
        protected void onPostExecute(String result) {
            onSaveDone(result);
        }
        protected String saveBackup(String... params) {
            DictBoxApp.savePreferences();
            return null;
        }
        protected void onSaveDone(String result ) {
            super.onPostExecute(result);
        }
    }
    /**
     * Runs persistUncommittedActions off the main thread.
     */
    public class PersistActionsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return persistActions(params);
        }
        @Override
        protected void onPostExecute(String result) {
            onPersistDone(result);
        }
        protected String persistActions(String... params) {
            persistUncommittedActions();
            return null;
        }
        protected void onPersistDone(String result ) {
            super.onPostExecute(result);
        }

    }
    /**
     * Rebuilds local lists from a full snapshot of the user's node, with a toast on the main
     * thread before and after.
     */
    public class RestoreTask extends AsyncTask<DataSnapshot, Integer, String> {
        @Override
        protected String doInBackground(DataSnapshot... params) {
            return restoreWords(params);
        }
        @Override
        protected void onPostExecute(String result) {
            onRestoreDone(result);
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Restoring...Please wait!", Toast.LENGTH_SHORT).show();

        }
        protected String restoreWords(DataSnapshot... arg) {
            // Set on the background thread; onRestoreDone clears it on the main thread.
            restoring = true;
            DataSnapshot snapshot = arg[0];
                try {

                    // The try wraps the whole loop, so the first child that throws stops the rest
                    // from being applied, but the lists are still saved.
                    for (DataSnapshot data : snapshot.getChildren()) {

                        Map item = (Map)data.getValue();
                        // Children without a "word" field are skipped.
                        if (item instanceof Map && item.get("word") != null) {
                            WordList wordList = WordListStore.getInstance().getOrCreateList((String)item.get("list"));
                            String word = (String)item.get("word");
                            Date timeStamp = new Date(DictBoxUtils.toLong(item.get("timestamp"))*1000);
                            Map infoDict = new HashMap();
                            infoDict.putAll(item);
                            infoDict.remove("word");
                            infoDict.remove("list");
                            infoDict.remove("added-to");
                            infoDict.remove("timestamp");
                            Map extras = new HashMap();
                            extras.put("sender", "remote");
                            // Uses insertWordEntry rather than addWordWithDetails, and the entry
                            // is not written back to the database.
                            wordList.insertWordEntry(word, timeStamp, false, false, infoDict, extras);

                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            WordListStore.getInstance().saveListsNow(true);

            return null;

        }
        protected void onRestoreDone(String result ) {
            super.onPostExecute(result);
            Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Restoring Done!", Toast.LENGTH_SHORT).show();
            restoring = false;
            SearchQuery event = new SearchQuery("BACKUP_FINISH");
            // The BACKUP_FINISH event tells subscribers that the restore has finished.
            EventBus.getDefault().post(event);

        }
    }


    /**
     * Order matters: clearSession saves the pending actions and detaches the listener before the
     * Firebase and Google sign-outs. The listener's onSignedOut comes from the Google sign-out
     * result.
     */
    public void signOut(FragmentActivity activity) {
        clearSession();
        firebaseAuth.signOut();
        try {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                            if (listener != null) {
                                listener.onSignedOut("");
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

        // The handlers and lists exist only once loadState has run, hence the null checks.
        if (itemHandler != null) {
            itemHandler.removeCallbacks(queueRunnable);
            removeHandler.removeCallbacks(removalRunnable);
            eventHandler.removeCallbacks(eventRunnable);
        }


        if (queuedItems != null) {
            queuedItems.clear();
            pendingRemovals.clear();
            pendingEvents.clear();
        }
        try {
            // Sets an empty string rather than removing the key, so getUserId returns "", which
            // every caller treats as signed out.
            DictBoxApp.getPreferences().put(Config.googleEmailKey, "");
            DictBoxApp.getPreferences().put(Config.googleNameKey, "");
        }catch (Exception e) {

        }

        this.clearLocalData();

    }


    /**
     * onSignedIn receives the stored email; in this class the other two callbacks are always
     * passed "".
     */
    public interface AuthListener{
        void onSignedIn(String userId);
        void onSignedOut(String val);
        void onSignInFailed(String val);
    }
}
