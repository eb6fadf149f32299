/*
 * Binds trigger rows from one cursor into RecyclerView cards and uses a second cursor of keyword
 * rows to show a keyword count per trigger. Tapping a card or its edit button opens
 * TriggerDetailsActivity, except in delete mode, where the tap toggles that card's selection. A
 * long click starts delete mode and selects the pressed card. Selected trigger ids and adapter
 * positions are kept in two parallel lists and reported through DeleteStateListener. Delete mode
 * ends when the last selection is removed or cancelDeleteMode is called. The switch writes ON or
 * OFF status through TriggersUtils.
 */
package com.solrelix.soundnotifications.ui.triggers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.utils.TriggersUtils;
import com.solrelix.soundnotifications.utils.Utils;

import java.util.ArrayList;

public class TriggersAdapter extends
		RecyclerView.Adapter<TriggersAdapter.ViewHolder> {

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout mainView;
		public SwitchCompat stateSwitcher;
		public TextView tvTriggerName;
		public TextView tvTriggerMelody;
		public TextView tvKeywords;
		public TextView tvKeywordsCount;
		public Button btnEdit;

		public ViewHolder(View itemView) {
			super(itemView);
			mainView = (RelativeLayout) itemView
					.findViewById(R.id.triggers_content);
			stateSwitcher = (SwitchCompat) itemView
					.findViewById(R.id.triggers_switch);
			tvTriggerName = (TextView) itemView
					.findViewById(R.id.triggers_tv_trigger_name);
			tvTriggerMelody = (TextView) itemView
					.findViewById(R.id.triggers_tv_trigger_melody);
			tvKeywords = (TextView) itemView
					.findViewById(R.id.triggers_tv_keywords);
			tvKeywordsCount = (TextView) itemView
					.findViewById(R.id.triggers_tv_keywords_count);
			btnEdit = (Button) itemView.findViewById(R.id.triggers_btn_edit);
		}
	}

	private Context context;
	private Cursor cursor;
	private Cursor keywordsCursor;

	private boolean isDeleteMode = false;
	/**
	 * Ids are what the listener receives for deletion, while positions decide which cards are
	 * drawn as selected; each toggle adds or removes an entry in both lists together.
	 */
	private ArrayList<Integer> triggersIdsToDelete = new ArrayList<Integer>();
	private ArrayList<Integer> selectedItemsPositions = new ArrayList<Integer>();

	private LayoutInflater inflater;
	private DeleteStateListener deleteStateListener;

	public static interface DeleteStateListener {
		public void onUpdateTriggersIdsToDelete(ArrayList<Integer> triggersIds);

		public void onDeleteModeBegin();

		public void onDeleteModeFinish();
	}

	public TriggersAdapter(Context context, Cursor cursor,
			DeleteStateListener deleteStateListener) {
		this.context = context;
		this.cursor = cursor;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.deleteStateListener = deleteStateListener;
	}

	/**
	 * Only the reference is replaced; the previous cursor is not closed here.
	 */
	public void swapCursor(Cursor cursor) {
		this.cursor = cursor;
		notifyDataSetChanged();
	}

	public void swapKeywordsCursor(Cursor keywordsCursor) {
		this.keywordsCursor = keywordsCursor;
		notifyDataSetChanged();
	}

	/**
	 * Clears both selection lists and rebinds every card, so all backgrounds return to the
	 * unselected colour.
	 */
	public void cancelDeleteMode() {
		isDeleteMode = false;
		triggersIdsToDelete.clear();
		selectedItemsPositions.clear();
		deleteStateListener.onDeleteModeFinish();
		notifyDataSetChanged();
	}

	@Override
	public TriggersAdapter.ViewHolder onCreateViewHolder(ViewGroup parentViewGroup,
			int viewType) {
		View listItem = inflater.inflate(R.layout.listview_item_triggers,
				parentViewGroup, false);
		return new ViewHolder(listItem);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		// If the cursor cannot move to the position, the holder keeps whatever it last showed.
		if (cursor.moveToPosition(position)) {

			int triggerId = cursor.getInt(cursor.getColumnIndex("_id"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			String triggerName = cursor.getString(cursor
					.getColumnIndex("trigger_name"));
			String appName = cursor.getString(cursor
					.getColumnIndex("app_name"));
			String soundName = cursor.getString(cursor
					.getColumnIndex("sound_name"));

			// Status is compared with enum ordinals, so stored values depend on TriggerStatus
			// declaration order. Draft triggers have their switch hidden.
			boolean isDraftStatus = status == TriggerStatus.DRAFT.ordinal();
			boolean isONStatus = status == TriggerStatus.ON.ordinal();

			int isDraftStatusVisibilityInt = (isDraftStatus ? View.GONE
					: View.VISIBLE);

			holder.stateSwitcher.setVisibility(isDraftStatusVisibilityInt);
			// A recycled switch still carries the listener and tag of the trigger it showed before.
			holder.stateSwitcher.setOnCheckedChangeListener(null);
			holder.stateSwitcher.setChecked(isONStatus);

			holder.tvTriggerName.setText(triggerName);
			holder.tvTriggerMelody.setText(Utils.convertMelodyName(soundName));

			setKeywordsValues(triggerId, holder.tvKeywordsCount,
					holder.tvKeywords, appName);

			holder.stateSwitcher.setTag(R.id.trigger_id, triggerId);

			// The four tags let the shared editListener and onLongClickListener recover the row
			// data from the clicked view, so mainView and btnEdit carry the same values.
			holder.mainView.setTag(R.id.trigger_id, triggerId);
			holder.mainView.setTag(R.id.trigger_holder, holder);
			holder.mainView.setTag(R.id.trigger_position, position);
			holder.mainView.setTag(R.id.trigger_app_name, appName);

			holder.btnEdit.setTag(R.id.trigger_id, triggerId);
			holder.btnEdit.setTag(R.id.trigger_holder, holder);
			holder.btnEdit.setTag(R.id.trigger_position, position);
			holder.btnEdit.setTag(R.id.trigger_app_name, appName);

			// The listener is attached after setChecked, so binding a row never writes its status
			// back.
			holder.stateSwitcher
					.setOnCheckedChangeListener(stateCheckedListener);
			holder.mainView.setOnClickListener(editListener);
			holder.mainView.setOnLongClickListener(onLongClickListener);
			holder.btnEdit.setOnClickListener(editListener);

			setCardColor(holder.mainView, isCurrentItemSelected(position));
		}
	}

	@Override
	public int getItemCount() {
		// A null cursor yields an empty list.
		return cursor != null ? cursor.getCount() : 0;
	}

	private void setKeywordsValues(int triggerId, TextView tvKeywordsCount,
			TextView tvKeywords, String appName) {

		// Counts keyword rows whose trigger_id matches. For example, rows with trigger ids 3, 3, 5
		// give 2 for trigger 3, and an empty cursor gives 0. If the cursor is null, both text views
		// are left as they were. The cast below requires context to be an Activity.
		if (keywordsCursor != null) {
			ArrayList<Integer> keys = new ArrayList<Integer>();
			for (int i = 0; i < keywordsCursor.getCount(); i++) {
				keywordsCursor.moveToPosition(i);
				int keywordTriggerId = keywordsCursor.getInt(keywordsCursor
						.getColumnIndex("trigger_id"));
				if (keywordTriggerId == triggerId) {
					keys.add(keywordTriggerId);
				}
			}
			int numberOfKeywords = keys.size();
			tvKeywordsCount.setText("" + numberOfKeywords);
			tvKeywords.setText(context.getResources().getQuantityText(
					R.plurals.plurals_keywords, numberOfKeywords));
			// The report is sent on every bind of a row, including rebinds while scrolling.
			GAHelper.sendNumOfKeywordsInNotificationReport((Activity) context,
					appName, numberOfKeywords);
		}
	}

	private CompoundButton.OnCheckedChangeListener stateCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int triggerId = (Integer) buttonView
					.getTag(R.id.trigger_id);
			// Checked maps to TriggerStatus.ON's ordinal and unchecked to OFF's.
			int state = isChecked ? TriggerStatus.ON.ordinal()
					: TriggerStatus.OFF.ordinal();

			TriggersUtils.updateTriggerActiveState(context, triggerId, state);
		}
	};

	private View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int triggerId = (Integer) v.getTag(R.id.trigger_id);
			int position = (Integer) v.getTag(R.id.trigger_position);
			String appName = (String) v.getTag(R.id.trigger_app_name);
			ViewHolder holder = (ViewHolder) v
					.getTag(R.id.trigger_holder);

			if (!isDeleteMode) {
				editTrigger(triggerId, appName);
			} else {
				// holder.mainView is passed so a tap on the edit button in delete mode recolours
				// the card, not the button.
				changeTriggerSelectionState(holder.mainView, triggerId,
						position);
			}
		}
	};

	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (!isDeleteMode) {
				isDeleteMode = true;
				deleteStateListener.onDeleteModeBegin();
				// performClick runs editListener with isDeleteMode already true, so the
				// long-pressed card becomes the first selection. Returning true consumes the long
				// click.
				v.performClick();
			}
			return true;
		}
	};

	private void editTrigger(int triggerId, String appName) {
		Intent triggerDetailsIntent = new Intent(context,
				TriggerDetailsActivity.class);
		triggerDetailsIntent.putExtra("triggerId", triggerId);
		triggerDetailsIntent.putExtra("appName", appName);
		context.startActivity(triggerDetailsIntent);
	}

	private void changeTriggerSelectionState(View holderMainView,
			int triggerId, int position) {
		if (!isCurrentItemSelected(position)) {
			triggersIdsToDelete.add(triggerId);
			selectedItemsPositions.add(position);
		} else {
			// Integer.valueOf forces remove(Object); a bare int would call remove(int) and remove
			// by index. For example, toggling position 2 of trigger 7 twice adds and then removes
			// 7 and 2.
			triggersIdsToDelete.remove(Integer.valueOf(triggerId));
			selectedItemsPositions.remove(Integer.valueOf(position));
		}

		setCardColor(holderMainView, isCurrentItemSelected(position));

		checkDeleteModeState();
		deleteStateListener.onUpdateTriggersIdsToDelete(triggersIdsToDelete);
	}

	private boolean isCurrentItemSelected(int position) {
		if (selectedItemsPositions.size() == 0)
			return false;

		for (Integer selItemPos : selectedItemsPositions)
			if (selItemPos == position)
				return true;

		return false;
	}

	private void checkDeleteModeState() {
		// When the last selection is removed, delete mode ends and the listener is told, even
		// though no deletion happened.
		if (triggersIdsToDelete.size() == 0) {
			isDeleteMode = false;
			deleteStateListener.onDeleteModeFinish();
		}
	}

	private void setCardColor(View mainView, boolean isSelected) {
		// Selected cards use the semi-transparent green and all others white, so recycled cards
		// are always repainted.
		mainView.setBackgroundColor(isSelected ? context.getResources()
				.getColor(R.color.main_green_semi_transparent)
				: context.getResources().getColor(R.color.main_white));
	}

}
