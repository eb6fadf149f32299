/*
 * Dialog for choosing a trigger's melody: it lists melodies, plays each one tapped as a preview,
 * and saves the choice on Save. onCreateDialog reads the arguments first because "melody" seeds
 * both the adapter's highlight and the saved value, then starts the melodies loader that fills the
 * adapter. A tap in MelodiesAdapter calls onMelodyChanged, which updates the selected path and
 * name that the save listener later writes. Saving updates the TriggerEdit rows whose
 * parent_trigger_id equals triggerId and then dismisses the dialog. Analytics reports are sent
 * when the dialog is shown and on save.
 */
package com.solrelix.soundnotifications.ui.triggers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.media.MelodyPlayer;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;

public class MelodyDialog extends DialogFragment implements MelodiesAdapter.OnMelodyChangedListener {

    private MelodiesAdapter melodiesAdapter;
    private int triggerId;
    private String selectedMelodyPath, selectedMelodyName;

    /**
     * Loads every column of the Melodies URI with no filter or sort order. The adapter only reads
     * "path" and "name".
     */
    private LoaderManager.LoaderCallbacks<Cursor> melodiesLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), SoundNotificationContract.Melodies.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            melodiesAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentValues values = new ContentValues();
            // With triggerId 7 this gives "parent_trigger_id = 7", which is the filter passed to
            // update on the TriggerEdit URI.
            String where = "parent_trigger_id = " + triggerId;

            values.put("sound", selectedMelodyPath);
            // If no melody was tapped, the path and name taken from the arguments are written back.
            values.put("sound_name", selectedMelodyName);

            GAHelper.sendChangedMelodyReport(getActivity(), selectedMelodyName);

            getActivity().getContentResolver().update(SoundNotificationContract.TriggerEdit.CONTENT_URI, values, where, null);
            // Save is a button inside the custom layout, not a dialog button, so the dialog has to
            // be dismissed here.
            getDialog().dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GAHelper.sendMelodyDialogShowReport(getActivity());

        // getInt returns 0 when "triggerId" is missing. "melody" seeds both the highlight and the
        // value saved when no melody is tapped, "melodyName" the name saved with it.
        triggerId = getArguments().getInt("triggerId");
        selectedMelodyPath = getArguments().getString("melody");
        selectedMelodyName = getArguments().getString("melodyName");

        // This dialog is passed as the listener, so taps in the list reach onMelodyChanged.
        melodiesAdapter = new MelodiesAdapter(getActivity(), null, selectedMelodyPath, this);
        getLoaderManager().initLoader(0, null, melodiesLoader);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The view is inflated without a parent because AlertDialog.Builder.setView attaches it.
        View root = inflater.inflate(R.layout.layout_melody_dialog, null);

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.melody_recyclerview);

        Button btnSave = (Button) root.findViewById(R.id.melody_btn_save);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(melodiesAdapter);

        btnSave.setOnClickListener(onSaveClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(root);

        return builder.create();
    }

    @Override
    public void onMelodyChanged(String melodyPath, String melodyName) {
        // These are the values onSaveClickListener writes, so the last melody tapped is the one
        // saved.
        selectedMelodyPath = melodyPath;
        selectedMelodyName = melodyName;

        // Every tap plays the chosen melody through the shared MelodyPlayer instance as a preview.
        MelodyPlayer.getInstance(getActivity()).playMelody(melodyPath);
    }
}
