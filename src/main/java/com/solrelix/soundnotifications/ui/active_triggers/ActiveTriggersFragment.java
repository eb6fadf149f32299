/*
 * Shows the main list of configured apps. A CursorLoader loads all non-DRAFT triggers sorted by
 * app_name. getActiveTriggers collapses neighbouring rows with the same name into one Trigger per
 * app. For each app, getGlobalTriggerStatus runs a second query to work out a combined status. An
 * empty result shows the help container on a green background. Tapping a row opens
 * TriggersActivity, and the add button opens AppsActivity. MainActivity calls
 * showNotificationsStateToast when its switch changes.
 */
package com.solrelix.soundnotifications.ui.active_triggers;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnykov.fab.FloatingActionButton;
import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.model.Trigger;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.ui.apps.AppsActivity;
import com.solrelix.soundnotifications.ui.triggers.TriggersActivity;
import com.solrelix.soundnotifications.utils.UIUtils;

import java.util.ArrayList;

public class ActiveTriggersFragment extends Fragment implements ActiveTriggersAdapter.OnTriggerClickListener {

    /**
     * Kept so the empty and non-empty states can change the whole screen's background.
     */
    private View mainView;
    private RecyclerView lvTriggers;
    private FloatingActionButton btnAdd;
    private RelativeLayout rlHelp;

    private ActiveTriggersAdapter triggersAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_active_triggers, container, false);

        // init views
        lvTriggers = (RecyclerView) mainView.findViewById(R.id.active_triggers_lv);
        btnAdd = (FloatingActionButton) mainView.findViewById(R.id.active_triggers_btn_add);
        rlHelp = (RelativeLayout) mainView.findViewById(R.id.active_triggers_rl_container);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set adapters
        triggersAdapter = new ActiveTriggersAdapter(getActivity(), this);
        lvTriggers.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvTriggers.setItemAnimator(new DefaultItemAnimator());
        lvTriggers.setAdapter(triggersAdapter);
        btnAdd.attachToRecyclerView(lvTriggers);

        // Set listeners
        btnAdd.setOnClickListener(onAddClickListener);

        // Run the loader to create and show data
        getLoaderManager().initLoader(0, null, triggersLoader);
    }

    private LoaderManager.LoaderCallbacks<Cursor> triggersLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

            // DRAFT triggers never reach the list, so the adapter never binds a DRAFT status from
            // here.
            String triggersSelection = "status != " + TriggerStatus.DRAFT.ordinal();

            // The app_name ordering is required: getActiveTriggers only merges rows that sit next
            // to each other.
            return new CursorLoader(getActivity(),
                    SoundNotificationContract.Triggers.CONTENT_URI,
                    null,
                    triggersSelection,
                    null,
                    "app_name ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // Decides between the help state and the list state before the new data is handed
            // over.
            if (cursor.getCount() == 0)
                noTriggersUIState();
            else withTriggersUIState();

            triggersAdapter.swapData(getActiveTriggers(cursor));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // A null list makes the adapter report zero items, so no row refers to the released
            // cursor.
            triggersAdapter.swapData(null);
        }
    };


    /**
     * Example: sorted rows A, A, B give two Triggers, A and B. Package and icon come from the
     * first row of each name.
     */
    private ArrayList<Trigger> getActiveTriggers(Cursor c) {

        ArrayList<Trigger> triggers = new ArrayList<Trigger>();
        String appName = null;

        // Filling tmp data with distinct values
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            String _app_name = c.getString(c.getColumnIndex("app_name"));
            String _app_pack = c.getString(c.getColumnIndex("app_package"));
            String _app_icon = c.getString(c.getColumnIndex("app_icon"));

            // A name change starts a new app; a null appName marks the first row.
            if ((appName == null || !appName.equals(_app_name))) {
                Trigger trigger = new Trigger();
                trigger.appName = _app_name;
                trigger.appPackage = _app_pack;
                trigger.appIcon = _app_icon;
                // This runs a separate query per app, and that query does not filter out DRAFT
                // rows.
                trigger.status = getGlobalTriggerStatus(_app_name);

                triggers.add(trigger);
                appName = _app_name;
            }
        }
        // Reports the number of distinct apps, not the number of trigger rows.
        GAHelper.sendNumOfAppsWithNotificationsReport(getActivity(), triggers.size());

        return triggers;
    }

    private int getGlobalTriggerStatus(String appName){
        // The provider receives these column strings as given; the DISTINCT folds repeated name
        // and status pairs.
        String[] projection = {"DISTINCT triggers.app_name", "triggers.status"};
        String selection = "app_name = ?";
        Cursor cursor = getActivity().getContentResolver().query(SoundNotificationContract.Triggers.CONTENT_URI, projection, selection, new String[]{appName}, null);

        ArrayList<Integer> statuses = new ArrayList<Integer>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            statuses.add(status);
        }
        cursor.close();

        // Return OFF if any status in triggers list is OFF, otherwise ON.
        return (statuses.contains(TriggerStatus.OFF.ordinal())) ? TriggerStatus.OFF.ordinal() : TriggerStatus.ON.ordinal();
    }

    @Override
    public void onTriggerClick(Bundle data) {
        Intent intent = new Intent(getActivity(), TriggersActivity.class);
        // The whole Bundle travels as a single extra under "args".
        intent.putExtra("args", data);
        getActivity().startActivity(intent);
    }

    private View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GAHelper.sendAddAppClickReport(getActivity());
            startActivity(new Intent(getActivity(), AppsActivity.class));
        }
    };

    private void noTriggersUIState() {
        // Empty state: green background and visible help container.
        mainView.setBackgroundColor(getResources().getColor(R.color.main_green));
        rlHelp.setVisibility(View.VISIBLE);
    }

    private void withTriggersUIState() {
        // Undoes noTriggersUIState, so repeated loads can switch between the two states either
        // way.
        mainView.setBackgroundColor(Color.WHITE);
        rlHelp.setVisibility(View.GONE);
    }

    // Shows the Toast when the user turns the global switch in MainActivity on or off.
    public void showNotificationsStateToast(boolean isChecked) {
        // Fills the format string with the enabled or disabled text, depending on the switch.
        String message = getString(R.string.text_notifications_state,
                (isChecked) ? getString(R.string.text_enabled) : getString(R.string.text_disabled));
        UIUtils.showToast(getActivity(), message);
    }
}
