/*
 * Backup and sync settings screen: a switch in a custom action bar turns syncing on or off, and a
 * restore button pulls back saved data for a signed-in user. Turning the switch on works only for
 * the pro version; the activity then becomes the FirebaseSyncManager listener and starts sign-in,
 * while other users see the switch reset and a purchase prompt. The sign-in result comes back
 * through onActivityResult, which passes it to the manager, and the manager answers through
 * onSignedIn, onSignInFailed or onSignedOut. Restore state lives in the manager's shared restoring
 * flag, and a BACKUP_FINISH event on EventBus, received only between onStart and onStop, refreshes
 * the button.
 */
package com.dalvifen.dictbox.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.FirebaseSyncManager;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.iap.IapManager;
import com.dalvifen.dictbox.model.SearchQuery;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BackupSyncActivity extends BannerAdActivity implements FirebaseSyncManager.AuthListener {
    /**
     * syncSwitch and titleText come from the inflated action bar view, not from the activity
     * layout.
     */
    SwitchCompat syncSwitch;
    TextView titleText;
    Button restoreButton;
    ProgressBar restoreProgress;
    RelativeLayout restoreContainer;
    /**
     * Taken from the app instance and used both to launch the purchase and to check activity
     * results.
     */
    IapManager billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_sync);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with no parent; the layout params passed to setCustomView make it span the
            // bar's width.
            View customView = inflater.inflate(R.layout.actionbar_live_translation, null);
            syncSwitch = (SwitchCompat) customView.findViewById(R.id.switchButton);
            titleText = (TextView) customView.findViewById(R.id.tvText);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            actionBar.setCustomView(customView, lp);
        }

        titleText.setText(getString(R.string.backup_sync));
        billingHelper = DictBoxApp.getInstance().getIapHelper();

        JSONObject preferences = DictBoxApp.getPreferences();
        // The stored state is applied before the listener is attached, so this first setChecked
        // starts no sign-in; a missing key counts as false.
        if (preferences.optBoolean(Config.autoSyncEnabledKey, false) == true) {
            syncSwitch.setChecked(true);
        } else {
            syncSwitch.setChecked(false);
        }
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (DictBoxApp.isProUser())
                    {
                        DictBoxApp.putPreference(Config.autoSyncEnabledKey, true);
                        FirebaseSyncManager.getInstance().setListener(BackupSyncActivity.this);
                        FirebaseSyncManager.getInstance().startSignIn(BackupSyncActivity.this);
                    }

                    else {
                        // Unchecking calls this listener again with false, which runs the branch
                        // below: it stores false and signs out.
                        syncSwitch.setChecked(false);
                        showInstallProDialog();
                    }
                } else {
                    DictBoxApp.putPreference(Config.autoSyncEnabledKey, false);
                    // The listener is set first so that onSignedOut can update the email text and
                    // hide the restore area.
                    FirebaseSyncManager.getInstance().setListener(BackupSyncActivity.this);
                    FirebaseSyncManager.getInstance().signOut(BackupSyncActivity.this);

                }

            }
        });

        TextView textEmail = (TextView) findViewById(R.id.user_email);
        // Shows the user id when signed in; otherwise the layout's own text stays.
        if (FirebaseSyncManager.getInstance().getUserId() != null)
            textEmail.setText(FirebaseSyncManager.getInstance().getUserId());
        // Runs on every creation, before the switch can call startSignIn.
        FirebaseSyncManager.getInstance().initGoogleClient(this);

        restoreContainer = (RelativeLayout) findViewById(R.id.restoreContainer);
        restoreProgress = (ProgressBar) findViewById(R.id.soundProgressBarRestore);
        restoreButton = (Button) findViewById(R.id.btnRestore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRestore();
            }
        });
        // If a restore was started earlier and restoring is still true, the reopened screen shows
        // the spinner and a disabled button.
        updateRestoreProgress();
        updateRestoreVisibility();


    }

    void startPurchase() {
        billingHelper.launchUpgradeFlow(BackupSyncActivity.this);
    }


    private void showInstallProDialog() {
        // Pro status is checked again first, so no prompt appears if the pro version is now
        // detected.
        DictBoxApp.getInstance().checkProInstalled();
        if (!DictBoxApp.isProUser())
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button starts the purchase; the negative one just closes
                    // the dialog.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            startPurchase();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.backup_sync_ask_install_pro_version)).setPositiveButton(getResources().getText(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getText(R.string.no), dialogClickListener).show();
        }

    }

    private void updateRestoreProgress()
    {
        if (FirebaseSyncManager.getInstance().restoring)
        {
            // Changes nothing unless both views exist.
            if (restoreProgress != null && restoreButton != null) {
                restoreProgress.setVisibility(View.VISIBLE);
                restoreButton.setEnabled(false);
            }

        }
        else
        {
            if (restoreProgress != null && restoreButton != null) {
                restoreProgress.setVisibility(View.GONE);
                restoreButton.setEnabled(true);
            }
        }



    }

    private void updateRestoreVisibility()
    {
        // The restore area shows only for a non-null, non-empty user id.
        if (FirebaseSyncManager.getInstance().getUserId() !=null && FirebaseSyncManager.getInstance().getUserId().length() >0)
        {
            restoreContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            restoreContainer.setVisibility(View.GONE);
        }

    }

    private void startRestore() {
        // The checks run in order: offline shows a toast, no user returns silently, and a running
        // restore shows a toast; only then does a restore start.
        if (!DictBoxUtils.isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else if (FirebaseSyncManager.getInstance().getUserId() ==null || FirebaseSyncManager.getInstance().getUserId().length() == 0) {
            return;
        }
        else if (FirebaseSyncManager.getInstance().restoring == true) {
            Toast.makeText(this, "Please wait a second! Your data is restoring!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            restoreButton.setEnabled(false);
            // The shared flag is set before the request, so a second tap lands in the "restoring"
            // branch instead of starting another restore.
            FirebaseSyncManager.getInstance().restoring = true;
            updateRestoreVisibility();
            updateRestoreProgress();
            FirebaseSyncManager.getInstance().checkRemoteBackup(null);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandled = false;
        // For request code 10001 that the billing helper does not handle, super runs here once.
        // Any other code, or a 10001 the helper did handle, reaches the guarded super call below,
        // which ignores its exceptions.
        if (requestCode == 10001 && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            isHandled = true;
        }


        if (!isHandled) {
            try {
                super.onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
            }

        }

        // Every result that carries data goes to the sync manager, whatever its request code.
        if (data != null)
            FirebaseSyncManager.getInstance().handleSignInResult(this, requestCode, data);

    }


    @Override
    public void onSignedIn(String email) {
        TextView textEmail = (TextView) findViewById(R.id.user_email);
        textEmail.setText(email);
        updateRestoreVisibility();
        // The listener is dropped once signed in, so later manager callbacks do not reach this
        // screen, and then word sync starts.
        FirebaseSyncManager.getInstance().setListener(null);
        FirebaseSyncManager.getInstance().startWordSync(false);
    }

    @Override
    public void onSignInFailed(String message) {
        // Resetting the switch fires its listener with false, which stores false and signs out;
        // the message argument is not shown, and a toast appears only when offline.
        syncSwitch.setChecked(false);
        if (!DictBoxUtils.isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onSignedOut(String email) {
        TextView textEmail = (TextView) findViewById(R.id.user_email);
        textEmail.setText(email);
        updateRestoreVisibility();
        // Like onSignedIn, this clears the listener once the change has been handled.
        FirebaseSyncManager.getInstance().setListener(null);

    }

    @Override
    protected void onDestroy() {
        // Cleared here so the manager keeps no callback into a destroyed activity.
        FirebaseSyncManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchQuery searchQuery) {

        // Other SearchQuery events are ignored.
        if (searchQuery.word.equals("BACKUP_FINISH")) {
            // The button is enabled first, but updateRestoreProgress disables it again if
            // restoring is still true, so that flag decides its final state.
            if (restoreButton != null)
                restoreButton.setEnabled(true);
            updateRestoreProgress();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the screen is stopped do not reach
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
