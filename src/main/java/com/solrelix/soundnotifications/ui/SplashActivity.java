package com.solrelix.soundnotifications.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.net.AppsListParserTask;
import com.solrelix.soundnotifications.net.CopyFromRawTask;
import com.solrelix.soundnotifications.utils.Prefs;
import com.solrelix.soundnotifications.utils.Utils;

/**
 * Entry screen. After a delay it starts loading app data, then opens the main screen if
 * accessibility is enabled, or asks for it with PermissionDialog.
 */
public class SplashActivity extends Activity implements PermissionDialog.DialogDismissListener {

    //splash time out in this case is 2 seconds
    private static final long SPLASH_TIME_OUT = 2000;
    /**
     * Tag used to find a dialog that is already shown, so a second one is not stacked on it.
     */
    private static final String PERMISSION_DIALOG_TAG = "PermissionDialog";

    // Flag of returning from accessibility settings activity.
    private boolean isReturnWithResult = false;

    private final Handler handler = new Handler();
    // The delayed loading and check, until it has run; put off while the screen is stopped.
    private Runnable appsChecking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Init the Flurry SDK with the api key
        FlurryAgent.init(this, getString(R.string.flurry_key));

        // Getting device ID
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Prefs.setStringProperty(this, R.string.key_device_id, deviceId);

        // Google analytics
        GAHelper.sendScreenViewReport(this, SplashActivity.class.getName());

        // Postpone apps checking to avoid a fast launch.
        postDelayedAppsChecking();
    }

    /**
     * The delayed run does the initial loading tasks and the first accessibility check.
     */
    private void postDelayedAppsChecking(){
        if (!isReturnWithResult)
            handler.postDelayed(appsChecking = new Runnable() {
                @Override
                public void run() {
                    appsChecking = null;
                    new AppsListParserTask(SplashActivity.this, R.raw.default_apps).execute();
                    new CopyFromRawTask(SplashActivity.this).execute();
                    checkAccessibilityOptions();
                }
            }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check accessibility only if user return from Sys Settings
        if (isReturnWithResult) {
            checkAccessibilityOptions();
            // Reset so that later resumes don't check again.
            isReturnWithResult = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (appsChecking != null)
            handler.postDelayed(appsChecking, SPLASH_TIME_OUT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(appsChecking);
        FlurryAgent.onEndSession(this);
    }

    /*
    Dialog return listener
     */
    @Override
    public void onDialogDismiss(boolean isAccept) {
        if (isAccept) {
            // Go to system accessibility services options (Settings->ACCESSIBILITY)
            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // Request code 0 is never inspected; any result only sets the return flag.
            startActivityForResult(intent, 0);
        } else {
            // Declining closes the splash screen.
            finish();
        }
    }

    /*
    Result callback of opening sys accessibility int.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult arrives before onResume, where this flag is read.
        isReturnWithResult = true;
    }

    private void checkAccessibilityOptions() {
        // Going to main screen if accessibility options are enabled
        if (!Utils.isAccessibilityEnabled(this)) {
            // Prevents a second dialog when the check runs while the first is still showing.
            if (!isPermissionDialogShowed()) {
                PermissionDialog permissionDialog = new PermissionDialog();
                // Not cancelable, so the user has to answer with one of the two buttons.
                permissionDialog.setCancelable(false);
                permissionDialog.show(getFragmentManager(), PERMISSION_DIALOG_TAG);
            }
        } else {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
            // Finished so that Back from the main screen does not return here.
            finish();
        }
    }

    private boolean isPermissionDialogShowed(){
        FragmentManager fm = getFragmentManager();
        Fragment f = fm.findFragmentByTag(PERMISSION_DIALOG_TAG);
        return  (f != null);
    }
}
