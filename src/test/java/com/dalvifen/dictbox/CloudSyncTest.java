/*
 * Drives word sync end to end through BackupSyncActivity against the Firebase database the app
 * writes to, reading entries back with remote() and letting queued pushes go out with
 * afterDebounce(). Each remote entry sits under USER and is keyed by list name, two underscores
 * and the word, such as Starred__alpha. openBackupSync keeps the started MainActivity in main,
 * which the main test needs afterwards for the purchase from the drawer, and signIn works only on
 * a screen it returned. A second test checks that without a purchase the switch starts no sign-in
 * and leaves auto sync off.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvifen.dictbox.activity.BackupSyncActivity;
import com.dalvifen.dictbox.activity.FlashCardTest;
import com.dalvifen.dictbox.iap.PurchaseTest;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Job 18: word sync with the cloud from the drawer's "Backup & Sync": sign in, push, remote changes, restore, sign out. */
public class CloudSyncTest extends AppTest {
    /**
     * Root of the signed-in account's entries: the address set as dictbox.signin.email, with its
     * dot written as %2E.
     */
    static final String USER = "words/reader@mail%2Eexample/";

    /** One read of a remote location, as a plain map or value. */
    static Object remote(String path) {
        // Slot 0 holds the read value and slot 1 turns non-null once onDataChange has run, so a
        // location that holds nothing (value null) still ends the wait.
        Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference().child(USER + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // If the read is cancelled, slot 1 stays null, waitFor runs out its 200 rounds and null is
        // returned, the same as for an empty location.
        waitFor(() -> value[1] != null);
        return value[0];
    }

    /** Lets the 3-second debounce of the sync queues pass, then waits for the condition. */
    static boolean afterDebounce(java.util.function.BooleanSupplier condition) {
        // idleFor moves the main looper's clock 4 seconds ahead, one second past the debounce, so
        // the queued push or apply runs before the condition is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return waitFor(condition);
    }

    /**
     * Set by openBackupSync; the main test uses it to buy the pro version from the drawer.
     */
    MainActivity main;

    /** App start, then "Backup & Sync" from the drawer. */
    BackupSyncActivity openBackupSync() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        FlashCardTest.clickDrawer(main, 16);
        return start(main, BackupSyncActivity.class).get();
    }

    /** The switch in the action bar; sign-in answers through onActivityResult. */
    static void signIn(BackupSyncActivity screen) {
        screen.findViewById(R.id.switchButton).performClick();
        // Other results started from the screen come first; the loop skips them up to the one with
        // request code 9001, which must be the sign-in hub.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        while (request.requestCode != 9001) request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), request.intent.getComponent().getClassName());
        // The hub is built from the very intent the screen sent, and its result code and intent
        // are handed back to the screen as Android would on return.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        shadowOf(screen).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    @Test
    public void signInPushReceiveRestoreSignOut() throws Exception {
        // Set before anything starts; the same address is later expected in the screen's email
        // field and, encoded, in USER.
        System.setProperty("dictbox.signin.email", "reader@mail.example");
        BackupSyncActivity screen = openBackupSync();
        WordListStore.getInstance().bookmarks.addWordWithNote("alpha", "");
        // Sync is for pro users only, as the second test shows, so the purchase must come before
        // signIn.
        PurchaseTest.buyFromDrawer(main);
        assertTrue(DictBoxApp.isProUser());
        signIn(screen);
        TextView email = screen.findViewById(R.id.user_email);
        assertTrue(waitFor(() -> "reader@mail.example".equals(email.getText().toString())));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.restoreContainer).getVisibility());
        // first sync: the words already saved go up, "Bookmarks" under its shown name
        assertTrue(waitFor(() -> remote("Starred__alpha") != null));
        // The entry's value is a map whose "list" field holds the shown list name.
        assertEquals("Starred", ((Map) remote("Starred__alpha")).get("list"));

        // a word added here is pushed; one removed here is removed there
        WordListStore.getInstance().addToHistory("beta");
        assertTrue(afterDebounce(() -> remote("History__beta") != null));
        WordListStore.getInstance().addToHistory("AC/DC");
        // A slash in the word is written as %2F in the key, so "AC/DC" stays one entry rather than
        // a nested path.
        assertTrue(afterDebounce(() -> remote("History__AC%2FDC") != null));
        WordListStore.getInstance().bookmarks.removeWordRecorded("alpha");
        // remote() returns null once the entry is gone from the database.
        assertTrue(afterDebounce(() -> remote("Starred__alpha") == null));

        // another device adds a word and removes one
        Map<String, Object> gamma = new HashMap<>();
        gamma.put("word", "gamma");
        gamma.put("list", "Starred");
        gamma.put("timestamp", 1.7e9);
        // Written straight to the database, as another device would, not through the app.
        FirebaseDatabase.getInstance().getReference().child(USER + "Starred__gamma").setValue(gamma);
        // applied here and saved
        assertTrue(afterDebounce(() -> WordListStore.getInstance().loadList("Bookmarks").containsWord("gamma")));
        DatabaseReference beta = FirebaseDatabase.getInstance().getReference().child(USER + "History__beta");
        // The "remover" child is written first, then the whole entry removed; the app must then
        // drop "beta" from its history.
        beta.child("remover").setValue("other-device");
        beta.removeValue(null);
        assertTrue(afterDebounce(() -> !WordListStore.getInstance().loadList("History").containsWord("beta")));
        // Both the saved History list and the in-memory history field must have lost the word.
        assertFalse(WordListStore.getInstance().history.containsWord("beta"));
        // After the app applied gamma, its remote entry carries an "added-to" map with exactly one
        // entry.
        assertTrue(((Map) ((Map) remote("Starred__gamma")).get("added-to")).size() == 1);

        // restore brings back every remote word
        WordListStore.getInstance().bookmarks.items.clear();
        screen.findViewById(R.id.btnRestore).performClick();
        // The wait needs both the word back and FirebaseSyncManager's restoring flag cleared, so
        // the restore has finished, not just begun.
        assertTrue(waitFor(() -> WordListStore.getInstance().bookmarks.containsWord("gamma")
                && !FirebaseSyncManager.getInstance().restoring));
        assertTrue(waitFor(() -> screen.findViewById(R.id.btnRestore).isEnabled()));

        // sign out: nothing is pushed any more
        screen.findViewById(R.id.switchButton).performClick();
        assertTrue(waitFor(() -> email.getText().length() == 0));
        assertEquals(View.GONE, screen.findViewById(R.id.restoreContainer).getVisibility());
        // Signing out also clears the stored auto-sync preference.
        assertFalse(DictBoxApp.getPreferences().optBoolean(Config.autoSyncEnabledKey));
        WordListStore.getInstance().addToHistory("delta");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Even after the debounce has passed, the word added after sign-out has no remote entry.
        assertNull(remote("History__delta"));
    }

    @Test
    public void syncSwitchIsForProUsers() {
        BackupSyncActivity screen = openBackupSync();
        screen.findViewById(R.id.switchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent the switch started; none may target the sign-in hub.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent() != null
                    && started.getComponent().getClassName().equals(SignInHubActivity.class.getName()));
        }
        // Instead of sign-in, the latest dialog must show the ask-to-install-pro message.
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.backup_sync_ask_install_pro_version), prompt.getText().toString());
        assertFalse(((android.widget.CompoundButton) screen.findViewById(R.id.switchButton)).isChecked());
        assertFalse(DictBoxApp.getPreferences().optBoolean(Config.autoSyncEnabledKey));
    }
}
