/*
 * Shows the trigger list for one app by hosting TriggersFragment. The "args" bundle from the
 * launching intent gives the action bar title and becomes the fragment's arguments. Back first
 * leaves the fragment's delete mode and only then closes the activity.
 */
package com.solrelix.soundnotifications.ui.triggers;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;

public class TriggersActivity extends ActionBarActivity {

	private TriggersFragment triggersFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_triggers);

		GAHelper.sendScreenViewReport(this, TriggersActivity.class.getName());

		// args is dereferenced in initActionBar, so the launching intent must carry this bundle.
		Bundle args = getIntent().getBundleExtra("args");

		initActionBar(args);

		// replace swaps out any fragment already in the container, so triggersFragment always
		// refers to the instance that onBackPressed queries.
		triggersFragment = new TriggersFragment();
		triggersFragment.setArguments(args);

		getFragmentManager().beginTransaction()
				.replace(R.id.triggers_container, triggersFragment).commit();
	}

	private void initActionBar(Bundle args) {
		String appName = args.getString("appName");
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(appName);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		// Items other than home are reported as not handled.
		return false;
	}

	@Override
	public void onBackPressed() {
		if (triggersFragment.isInDeleteMode()) {
			triggersFragment.cancelDeleteMode();
		} else {
			super.onBackPressed();
		}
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
