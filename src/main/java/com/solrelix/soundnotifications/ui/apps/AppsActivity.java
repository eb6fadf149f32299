/*
 * Shows the supported-apps screen. On creation it reports a screen view, turns on the action bar's
 * up arrow and places a new AppsFragment in its container. The up arrow closes the screen. A
 * Flurry session runs from onStart to onStop.
 */
package com.solrelix.soundnotifications.ui.apps;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;

/**
 * Hosts AppsFragment, the list of supported apps that are installed.
 */
public class AppsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);

		GAHelper.sendScreenViewReport(this, AppsActivity.class.getName());

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Runs on every creation, so after recreation a new fragment replaces any restored one.
		getFragmentManager().beginTransaction()
				.replace(R.id.apps_container, new AppsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing returns the user to whatever activity lies below on the back stack, rather
			// than starting a parent screen.
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
