/*
 * Lists the notification triggers saved for one app and lets the user add new ones or delete
 * several at once. The app name, package and icon come from the fragment arguments, and
 * onActivityCreated wires the views, which onCreateView must have found first. It then starts two
 * loaders that feed the same adapter: one loads the app's non-draft triggers and the other loads
 * every trigger keyword. The adapter reports delete-mode changes through a listener, which swaps
 * the add button for the delete bar and keeps the selected ids on the delete button's tag. Adding
 * inserts a draft, prunes older drafts and opens the newest one for editing.
 */
package com.solrelix.soundnotifications.ui.triggers;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.utils.TriggersUtils;

import java.util.ArrayList;

public class TriggersFragment extends Fragment{

    private RecyclerView triggersView;
    private FloatingActionButton btnAdd;
    private ImageButton btnDelete;
    private TextView tvDelete, tvInfo;
    private RelativeLayout rlDelete, rlHelper;

    /**
     * Read once from the arguments in onActivityCreated; the loaders, the reports and the
     * new-trigger flow all rely on these values.
     */
    private String appName;
    private String appPackage;
    private String appIcon;
    /**
     * Mirrors the adapter's delete mode as reported through deleteStateListener, so callers can
     * ask without touching the adapter.
     */
    private boolean isInDeleteMode = false;

    private TriggersAdapter triggersAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_triggers, container, false);

        triggersView = (RecyclerView) view.findViewById(R.id.triggers_recycleview);
        btnAdd = (FloatingActionButton) view.findViewById(R.id.triggers_fab_add);

        rlDelete = (RelativeLayout) view.findViewById(R.id.triggers_delete_container);
        rlHelper = (RelativeLayout) view.findViewById(R.id.triggers_rl_info);

        btnDelete = (ImageButton) view.findViewById(R.id.triggers_btn_delete);
        tvDelete = (TextView) view.findViewById(R.id.triggers_tv_delete);
        tvInfo = (TextView) view.findViewById(R.id.triggers_tv_info);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        appName = getArguments().getString("appName");
        appPackage = getArguments().getString("appPackage");
        appIcon = getArguments().getString("appIcon");

        triggersView.setLayoutManager(new LinearLayoutManager(getActivity()));
        triggersView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with no cursor; the two loaders below supply its trigger and keyword
        // cursors.
        triggersAdapter = new TriggersAdapter(getActivity(), null, deleteStateListener);
        triggersView.setAdapter(triggersAdapter);

        btnAdd.setOnClickListener(onAddClickListener);
        btnAdd.attachToRecyclerView(triggersView);

        btnDelete.setOnClickListener(onDeleteListener);

        // Ids 0 and 1 keep the two loaders apart within this fragment's LoaderManager.
        getLoaderManager().initLoader(0, null, triggersLoader);
        getLoaderManager().initLoader(1, null, triggersKeywordsLoader);
    }

    private LoaderManager.LoaderCallbacks<Cursor> triggersLoader
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

            // Drafts are excluded, so a trigger that has been created but never saved stays out of
            // the list. The status column is compared with the enum ordinal, so reordering
            // TriggerStatus would change which rows match.
            String selection = "app_package = ? "
                    + "AND "
                    + "status != " + TriggerStatus.DRAFT.ordinal();

            return new CursorLoader(getActivity(), SoundNotificationContract.Triggers.CONTENT_URI, null, selection,
                    new String[]{String.valueOf(appPackage)}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

            // With no triggers, the helper panel appears and names the app so the list area is not
            // simply blank.
            if (cursor.getCount() == 0){
                rlHelper.setVisibility(View.VISIBLE);
                tvInfo.setText(getString(R.string.text_triggers_helper_two, appName));
            }else {
                rlHelper.setVisibility(View.GONE);
            }

            // The count is reported every time this loader delivers a cursor, not only on the
            // first load.
            GAHelper.sendNumOfNotificationsReport(getActivity(), appName, cursor.getCount());

            triggersAdapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Clearing the adapter's cursor stops it from reading a cursor that the loader is
            // about to release.
            triggersAdapter.swapCursor(null);
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> triggersKeywordsLoader
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // No selection is given, so the adapter receives keywords for every trigger, not only
            // for this app.
            return new CursorLoader(getActivity(), SoundNotificationContract.TriggersKeys.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            triggersAdapter.swapKeywordsCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            triggersAdapter.swapKeywordsCursor(null);
        }
    };

    private View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GAHelper.sendAddNotificationReport(getActivity(), appName);
            // The redirect below queries drafts, so it relies on this call having already stored
            // the new draft in the provider.
            TriggersUtils.addNewTrigger(getActivity(), appName, appPackage, appIcon);
            redirectNewTriggerToEdit();
        }
    };

    private TriggersAdapter.DeleteStateListener deleteStateListener = new TriggersAdapter.DeleteStateListener() {

        @Override
        public void onDeleteModeBegin() {
            rlDelete.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            isInDeleteMode = true;
        }

        @Override
        public void onDeleteModeFinish() {
            rlDelete.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
            isInDeleteMode = false;
        }

        @Override
        public void onUpdateTriggersIdsToDelete(ArrayList<Integer> ids) {

            tvDelete.setText(getString(R.string.text_items_to_delete, ids.size()));
            // The ids travel on the delete button's tag, and onDeleteListener reads them back when
            // it is clicked.
            btnDelete.setTag(R.id.triggers_to_delete, ids);
        }
    };

    private View.OnClickListener onDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("unchecked")
            ArrayList<Integer> ids = (ArrayList<Integer>) v.getTag(R.id.triggers_to_delete);
            TriggersUtils.deleteTriggers(getActivity(), ids);

            // Ending delete mode goes through the adapter, which owns the selection state.
            triggersAdapter.cancelDeleteMode();
        }
    };

    // Keeps only the newest draft trigger, removes the older drafts and opens the newest one for editing
    private void redirectNewTriggerToEdit(){
        ArrayList<Integer> triggersInDraftToRemove = new ArrayList<>();
        int triggerId = 0;
        Cursor newTriggerCursor;

        String selection = "status = " + TriggerStatus.DRAFT.ordinal();

        // Sorting by _ID descending puts the highest id at position 0, and that row is the one
        // kept as the newest draft.
        newTriggerCursor = getActivity().getContentResolver()
                .query(SoundNotificationContract.Triggers.CONTENT_URI, null, selection, null, BaseColumns._ID + " DESC");

        if (newTriggerCursor != null && newTriggerCursor.getCount() != 0){

            for(int i = 0; i < newTriggerCursor.getCount(); i++ ) {

                newTriggerCursor.moveToPosition(i);

                int id = newTriggerCursor.getInt(newTriggerCursor
                        .getColumnIndex(BaseColumns._ID));

                if (newTriggerCursor.getPosition() == 0) {
                    triggerId = id;
                }

                triggersInDraftToRemove.add(id);
            }

            // Passing an Integer removes by value; remove(int) would remove by index instead.
            // Example: drafts 7, 5 and 3 give triggerId 7, which leaves [5, 3] to delete.
            triggersInDraftToRemove.remove(Integer.valueOf(triggerId));

            // ArrayList.toString gives "[5, 3]", and swapping the brackets yields the SQL list
            // "_id IN (5, 3)".
            String where =
                    BaseColumns._ID + " IN " +
                            triggersInDraftToRemove.toString().replace("[", "(").replace("]", ")");

            getActivity().getContentResolver().delete(SoundNotificationContract.Triggers.CONTENT_URI, where, null);

            Intent intent = new Intent(getActivity(), TriggerDetailsActivity.class);
            intent.putExtra("triggerId", triggerId);
            intent.putExtra("appName", appName);
            startActivity(intent);
        }

        // The cursor is closed on both paths, including when no draft was found and no activity
        // was started.
        if (newTriggerCursor != null) {
            newTriggerCursor.close();
        }
    }

    /**
     * Lets the host check for delete mode, for instance before deciding how to handle back
     * navigation.
     */
    public boolean isInDeleteMode(){
        return isInDeleteMode;
    }

    public void cancelDeleteMode(){
        triggersAdapter.cancelDeleteMode();
    }
}
