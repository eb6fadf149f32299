/*
 * Hosts the main screen. onCreate sets the layout and puts a switch in the action bar through
 * ActionBarUtils. It also places a new ActiveTriggersFragment in the container. Toggling the
 * switch stores "Checked" or "Unchecked" under key_notification_state, the value the notification
 * service reads before matching. It then sends a report and asks the fragment to show a toast. A
 * Flurry session runs from onStart to onStop.
 */
package com.solrelix.soundnotifications.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.CompoundButton;

import com.flurry.android.FlurryAgent;
import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.ui.active_triggers.ActiveTriggersFragment;
import com.solrelix.soundnotifications.utils.ActionBarUtils;
import com.solrelix.soundnotifications.utils.Prefs;

public class MainActivity extends ActionBarActivity {

    /**
     * Set in onCreate; the switch listener calls into it, so it must be assigned before the switch
     * can fire.
     */
    private ActiveTriggersFragment activeTriggersFragment;

    private CompoundButton.OnCheckedChangeListener onSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The cast needs the switch's tag to hold a Context; any other tag throws
            // ClassCastException.
            Context context = (Context) compoundButton.getTag();
            // Only the exact text "Unchecked" silences notifications, because the service compares
            // against that value.
            String state = isChecked ? "Checked" : "Unchecked";
            Prefs.setStringProperty(context, R.string.key_notification_state, state);

            GAHelper.sendGlobalSwitcherReport(MainActivity.this, state);

            // Notify fragment about switch state (for show corresponding Toast).
            activeTriggersFragment.showNotificationsStateToast(isChecked);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GAHelper.sendScreenViewReport(this, MainActivity.class.getName());

        // Set static actionbar
        if (getSupportActionBar() != null)
            ActionBarUtils.initActionBarWithSwitch(getSupportActionBar(), getString(R.string.app_name), onSwitchListener);

        // Create main fragment
        activeTriggersFragment = new ActiveTriggersFragment();
        // replace removes whatever fragment is already in the container before adding this one.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, activeTriggersFragment)
                .commit();
    }
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session opened in onStart, so sessions track the visible period of the screen.
        FlurryAgent.onEndSession(this);
    }
}
