/*
 * Lets the user edit one trigger's name, melody and keywords. onCreate hands triggerId to
 * TriggersUtils.triggerToEditTable. It then starts two CursorLoaders on the TriggerEdit and
 * TriggerKeysEdit content URIs, filtered by that id, to fill the name field, the melody row and
 * the keyword list. Keyword adds, keyword deletes and name updates go through TriggersUtils as the
 * user types, presses enter or leaves a field. The apply button, also reached from the save menu
 * item, validates, calls saveTriggerChanges and finishes. The keyword views built from the latest
 * keywords cursor tell apply whether a new keyword is required.
 */
package com.solrelix.soundnotifications.ui.triggers;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.ui.widget.ValidatedEditText;
import com.solrelix.soundnotifications.utils.TriggersUtils;
import com.solrelix.soundnotifications.utils.UIUtils;
import com.solrelix.soundnotifications.utils.Utils;

import java.util.ArrayList;

public class TriggerDetailsActivity extends ActionBarActivity {

	private Button btnApply;
	private LinearLayout llKeywords;
	private RelativeLayout rlMelody;
	private ValidatedEditText edtKeywords;
	private ValidatedEditText edtTriggerName;
	private TextView tvMelodyName;
	/**
	 * One inflated row per keyword in the latest keywords cursor. applyListener reads its size to
	 * decide whether the trigger already has keywords.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	// Edit trigger id
	private int triggerId;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trigger_details);

		GAHelper.sendScreenViewReport(this,
				TriggerDetailsActivity.class.getName());

		// To remove action bar's shadow
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initViews();
		UIUtils.hideKeyboardFromWindow(this);

		// Defaults to -1 when the extra is absent. The value is used in both loader selections and
		// in every TriggersUtils call below.
		triggerId = getIntent().getIntExtra("triggerId", -1);
		String appName = getIntent().getStringExtra("appName");

		getSupportActionBar().setTitle(appName);

		// Writes trigger and his keywords data from trigger table to edit table
		TriggersUtils.triggerToEditTable(this, triggerId);

		// initLoader must come after triggerToEditTable so the first queries see the prepared
		// rows; ids 0 and 1 keep the two callbacks apart, and an existing loader with the same id
		// is reused rather than recreated.
		getLoaderManager().initLoader(0, null,
				triggerLoader);
		getLoaderManager().initLoader(1, null,
				keywordsLoader);
	}

	private void initViews() {
		edtTriggerName = (ValidatedEditText) findViewById(R.id.trigger_details_edt_trigger_name);
		edtKeywords = (ValidatedEditText) findViewById(R.id.trigger_details_edt_keyword_text);
		llKeywords = (LinearLayout) findViewById(R.id.trigger_details_ll_keywords);
		rlMelody = (RelativeLayout) findViewById(R.id.trigger_details_rl_melody);
		tvMelodyName = (TextView) findViewById(R.id.trigger_details_tv_melody_name);
		btnApply = (Button) findViewById(R.id.trigger_details_btn_apply);

		btnApply.setOnClickListener(applyListener);
		edtKeywords.setOnEditorActionListener(keywordsActionListener);
		edtTriggerName.setOnEditorActionListener(triggerNameActionListener);
		edtKeywords.setOnFocusChangeListener(onEdtFocusChanged);
		edtTriggerName.setOnFocusChangeListener(onEdtFocusChanged);
		rlMelody.setOnClickListener(melodyLayoutClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Leaves without calling saveTriggerChanges, so only the apply path commits the edit.
			finish();
			return super.onOptionsItemSelected(item);
		case R.id.menu_save_trigger:
			// Routes the save menu item through the same validation and save logic as the button.
			btnApply.performClick();
			return true;
		default:
			return super.onOptionsItemSelected(item);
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

	private void populateTriggerViews(Cursor cursor) {
		// Only the first row is read; an empty cursor leaves the name field, melody text and tags
		// as they were.
		if (cursor.moveToFirst()) {
			String melodyPath = cursor.getString(cursor
					.getColumnIndex("sound"));
			String melodyName = cursor.getString(cursor
					.getColumnIndex("sound_name"));
			String triggerName = cursor.getString(cursor
					.getColumnIndex("trigger_name"));

			edtTriggerName.setText(triggerName);
			// The text view shows the converted name, while the tag below keeps the raw value for
			// MelodyDialog.
			tvMelodyName.setText(Utils.convertMelodyName(melodyName));

			// melodyLayoutClickListener reads the melody path and name from these tags.
			rlMelody.setTag(R.id.melody_path, melodyPath);
			rlMelody.setTag(R.id.melody_name, melodyName);
		}
	}

	private void populateKeywordsViews(Cursor cursor) {
		// A fresh list on each load replaces the previous rows instead of appending duplicates;
		// UIUtils.populateLayout then lays them out in llKeywords.
		views = new ArrayList<View>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			View listItem = inflater.inflate(R.layout.item_trigger_key,
					llKeywords, false);
			TextView tv = (TextView) listItem.findViewById(R.id.keyword_tv);

			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String keyword = cursor.getString(cursor
					.getColumnIndex("trigger_key"));

			tv.setText(keyword);
			// The row's _id is stored so keywordClickListener can delete exactly this keyword.
			listItem.setTag(R.id.keyword_id, id);

			listItem.setOnClickListener(keywordClickListener);

			views.add(listItem);
		}
		UIUtils.populateLayout(llKeywords, views, 10);
	}

	/**
	 * Adds new keyword to the list of keywords if keywords text is valid
	 */
	private boolean checkKeywordText() {
		boolean isValid = true;

		// On failure nothing is stored and the text stays in the field, and the method returns
		// false.
		if (ValidatedEditText.validateAll(true, edtKeywords)) {
			String keywordText = edtKeywords.getText().toString();

			// Keywords are stored lowercased, so typing "Hello" stores "hello".
			TriggersUtils.addNewTriggerKey(getBaseContext(), triggerId,
					keywordText.toLowerCase());

			// Clearing the field stops the same text from being added again on the next enter
			// press or focus loss.
			edtKeywords.setText("");
		} else {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Updates trigger name if trigger name text is valid
	 */
	private boolean checkTriggerNameText() {
		boolean isValid = true;

		if (ValidatedEditText.validateAll(true, edtTriggerName)) {
			String triggerName = edtTriggerName.getText().toString();
			// Runs on every successful check, including enter and focus loss, not only on apply.
			TriggersUtils.updateTriggerName(getBaseContext(), triggerId,
					triggerName);

		} else {
			isValid = false;
		}

		return isValid;
	}

	private LoaderManager.LoaderCallbacks<Cursor> triggerLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Concatenating an int keeps the selection to digits, so no selection arguments are
			// needed.
			String selection = "parent_trigger_id = " + triggerId;
			return new CursorLoader(getBaseContext(), SoundNotificationContract.TriggerEdit.CONTENT_URI,
					null, selection, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			populateTriggerViews(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	private LoaderManager.LoaderCallbacks<Cursor> keywordsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Keyword rows are matched by trigger_id, while the trigger row above is matched by
			// parent_trigger_id.
			String selection = "trigger_id = " + triggerId;
			return new CursorLoader(getBaseContext(),
					SoundNotificationContract.TriggerKeysEdit.CONTENT_URI, null, selection, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			populateKeywordsViews(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	private View.OnClickListener applyListener = new View.OnClickListener() {
		/**
		 * 1. If trigger has keywords: 1.1 If there is text in keywords text
		 * filed, then => apply filed validation, and copy data in the trigger
		 * 2. If trigger has no keywords: => apply trigger name validation =>
		 * apply keywords validation
		 */
		@Override
		public void onClick(View v) {
			// A non-empty list means the last keywords load returned at least one row, so typing a
			// new keyword is optional.
			if (views.size() > 0) {
				// -- going into 1.1 --
				// 1. Trigger name validation
				// 2. If there is text in keyword edt field then validate it,
				// because it may has text

				if (checkTriggerNameText()) {
					if (!TextUtils.isEmpty(edtKeywords.getText().toString())) {
						// The result is ignored, so leftover text that fails validation does not
						// block saving.
						checkKeywordText();
					}

					TriggersUtils.saveTriggerChanges(getBaseContext(),
							triggerId);
					finish();
				}
			} else {
				// -- going into 2. --
				// 1. Trigger name validation
				// 2. Keyword validation for correctness
				if (checkTriggerNameText() && checkKeywordText()) {
					TriggersUtils.saveTriggerChanges(getBaseContext(),
							triggerId);
					finish();
				}
			}
		}
	};

	private TextView.OnEditorActionListener keywordsActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
			// IME_NULL is the action id delivered for an enter key press. Returning true consumes
			// every action, so other IME actions do nothing here.
			if (actionId == EditorInfo.IME_NULL) {
				checkKeywordText();
			}
			return true;
		}
	};

	private TextView.OnEditorActionListener triggerNameActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
			if (actionId == EditorInfo.IME_NULL) {
				checkTriggerNameText();
			}
			return true;
		}
	};

	private View.OnClickListener keywordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int keywordId = (Integer) v.getTag(R.id.keyword_id);
			// The row view stays until the keywords loader delivers a new cursor and
			// populateKeywordsViews rebuilds the list.
			TriggersUtils.deleteTriggerKeyFromEdit(getBaseContext(), keywordId);
		}
	};

	private View.OnClickListener melodyLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tags are set by populateTriggerViews. Before the trigger load completes they are
			// null, and the dialog receives null strings.
			String melodyPath = (String) v.getTag(R.id.melody_path);

			Bundle b = new Bundle();
			b.putString("melody", melodyPath);
			b.putString("melodyName", (String) v.getTag(R.id.melody_name));
			b.putInt("triggerId", triggerId);

			MelodyDialog md = new MelodyDialog();
			md.setArguments(b);
			md.show(getSupportFragmentManager(), "melodyDialog");
		}
	};

	private View.OnFocusChangeListener onEdtFocusChanged = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Leaving either field runs the same check as pressing enter, so a valid name or
			// keyword is stored as soon as focus moves away.
			if (v.equals(edtKeywords) && !hasFocus) {
				checkKeywordText();
			}

			if (v.equals(edtTriggerName) && !hasFocus) {
				checkTriggerNameText();
			}

		}
	};

}
