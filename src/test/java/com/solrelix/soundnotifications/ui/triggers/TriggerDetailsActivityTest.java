/*
 * Exercises TriggerDetailsActivity, the screen that edits one stored trigger: its name, its
 * keyword list and its melody, which is picked in a MelodyDialog. Each test stores a trigger
 * through the shared helpers, opens the screen on its id and drives the views as a user would. It
 * then reads the Triggers and TriggersKeys tables back by that id. The helpers idle the looper
 * after each action, so the screen's loads and writes finish before the next check. Edits reach
 * the database through apply or the save menu item, while up leaves the stored trigger unchanged.
 */
package com.solrelix.soundnotifications.ui.triggers;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.soundnotifications.AppTestCase;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.media.MelodyPlayer;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.ui.widget.ValidatedEditText;
import com.solrelix.soundnotifications.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TriggerDetailsActivityTest extends AppTestCase {

    /**
     * The id goes in as an int extra, as TriggersActivity sends it (its test reads it with
     * getIntExtra), so the long row id is cast. appName becomes the action-bar title, as the first
     * test checks.
     */
    private TriggerDetailsActivity details(long triggerId) {
        TriggerDetailsActivity activity = Robolectric.buildActivity(TriggerDetailsActivity.class,
                new Intent(context, TriggerDetailsActivity.class)
                        .putExtra("triggerId", (int) triggerId).putExtra("appName", "Chat")).setup().get();
        idle();
        return activity;
    }

    private ValidatedEditText name(TriggerDetailsActivity activity) {
        return (ValidatedEditText) activity.findViewById(R.id.trigger_details_edt_trigger_name);
    }

    private ValidatedEditText keyword(TriggerDetailsActivity activity) {
        return (ValidatedEditText) activity.findViewById(R.id.trigger_details_edt_keyword_text);
    }

    /**
     * Setting text alone adds no keyword; the editor action stands in for pressing enter. After it
     * the keyword box is cleared and its word added, as the first test checks.
     */
    private void enter(ValidatedEditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_NULL);
        idle();
    }

    /**
     * Finds the keyword's view by its text inside the keyword layout and clicks it, which removes
     * that keyword from the edit; the first test checks the view is gone.
     */
    private void tapKeyword(TriggerDetailsActivity activity, String key) {
        findText(activity.findViewById(R.id.trigger_details_ll_keywords), key).performClick();
        idle();
    }

    private List<String> saved(String column, long id) {
        return column(SoundNotificationContract.Triggers.CONTENT_URI, column, "_id = " + id);
    }

    private List<String> savedKeys(long id) {
        return column(SoundNotificationContract.TriggersKeys.CONTENT_URI, "trigger_key", "trigger_id = " + id);
    }

    private MelodyDialog openMelodyDialog(TriggerDetailsActivity activity) {
        activity.findViewById(R.id.trigger_details_rl_melody).performClick();
        idle();
        // The dialog is a support fragment, found by its "melodyDialog" tag, unlike the framework
        // PermissionDialog of the splash screen.
        return (MelodyDialog) activity.getSupportFragmentManager().findFragmentByTag("melodyDialog");
    }

    /** Saves the dialog, checks the label, applies, and checks the melody the trigger keeps. */
    private void saveAndApply(TriggerDetailsActivity activity, MelodyDialog dialog, long id, String label, String melody) {
        dialog.getDialog().findViewById(R.id.melody_btn_save).performClick();
        idle();
        // Saving the dialog updates the label on the screen; the trigger's sound columns are
        // checked only after apply.
        assertEquals(label, ((TextView) activity.findViewById(R.id.trigger_details_tv_melody_name)).getText().toString());
        activity.findViewById(R.id.trigger_details_btn_apply).performClick();

        // The stored sound is "/melodies/" plus the melody name, e.g. "/melodies/low_tone".
        // sound_name keeps "low_tone", while the label shows "Low tone".
        assertEquals(Arrays.asList("/melodies/" + melody), saved("sound", id));
        assertEquals(Arrays.asList(melody), saved("sound_name", id));
    }

    @Test
    public void editingRenamesAddsAndRemovesKeywordsAndApplySavesThem() throws Exception {
        long id = trigger("Chat", "Friends", TriggerStatus.ON, "high_tone", "old");
        TriggerDetailsActivity activity = details(id);
        assertEquals("Chat", activity.getSupportActionBar().getTitle());
        assertEquals("Friends", name(activity).getText().toString());
        assertEquals("High tone", ((TextView) activity.findViewById(R.id.trigger_details_tv_melody_name)).getText().toString());

        enter(name(activity), "Family");
        // Keywords are stored lower-cased: "Hello" is looked for below as "hello", and the box is
        // emptied once the keyword is taken.
        enter(keyword(activity), "Hello");
        assertEquals("", keyword(activity).getText().toString());
        tapKeyword(activity, "old");
        assertNull(findText(activity.findViewById(R.id.trigger_details_ll_keywords), "old"));
        LinearLayout keywords = (LinearLayout) activity.findViewById(R.id.trigger_details_ll_keywords);
        // Lays the activity's private list of keyword views into the layout again, with a width of
        // 10, before looking for the new keyword there.
        UIUtils.populateLayout(keywords, (List<View>) field(activity, "views"), 10);
        assertNotNull(findText(keywords, "hello"));

        activity.findViewById(R.id.trigger_details_btn_apply).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("Family"), saved("trigger_name", id));
        // "old" was removed and "hello" added, so only "hello" is left once apply saves the keys.
        assertEquals(Arrays.asList("hello"), savedKeys(id));
    }

    @Test
    public void savingADraftTurnsItOnAndItsEditedKeywordsReplaceTheOldOnes() {
        long id = trigger("Chat", "Draft", TriggerStatus.DRAFT, "high_tone", "a", "b");
        TriggerDetailsActivity activity = details(id);

        keyword(activity).setText("c");
        // Losing focus commits the typed keyword just as the editor action does.
        keyword(activity).getOnFocusChangeListener().onFocusChange(keyword(activity), false);
        idle();
        tapKeyword(activity, "a");
        // Saving from the menu turns the DRAFT trigger ON. Its keys become "b", kept, and "c",
        // added, while the tapped "a" is dropped.
        shadowOf(activity).clickMenuItem(R.id.menu_save_trigger);

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(String.valueOf(TriggerStatus.ON.ordinal())), saved("status", id));
        assertEquals(Arrays.asList("b", "c"), savedKeys(id));
    }

    @Test
    public void upLeavesTheTriggerAsItWas() {
        long id = trigger("Chat", "Friends", TriggerStatus.OFF, "high_tone", "anna");
        TriggerDetailsActivity activity = details(id);

        enter(name(activity), "Family");
        enter(keyword(activity), "bob");
        tapKeyword(activity, "anna");
        // Up finishes the screen without writing: the name, the OFF status and the keyword "anna"
        // all stay as stored, despite the three edits above.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("Friends"), saved("trigger_name", id));
        assertEquals(Arrays.asList(String.valueOf(TriggerStatus.OFF.ordinal())), saved("status", id));
        assertEquals(Arrays.asList("anna"), savedKeys(id));
    }

    @Test
    public void applyNeedsANameAndAKeywordBeforeItSaves() {
        long id = trigger("Chat", "Draft", TriggerStatus.DRAFT, "high_tone");
        TriggerDetailsActivity activity = details(id);
        // A name of only a space fails the required rule just as an empty one does.
        name(activity).setText(" ");

        activity.findViewById(R.id.trigger_details_btn_apply).performClick();

        assertEquals("This field is required", name(activity).getError().toString());
        name(activity).setText("Friends");
        activity.findViewById(R.id.trigger_details_btn_apply).performClick();

        // With the name fixed, the missing keyword now blocks the save. The screen stays open and
        // the trigger stays a DRAFT.
        assertFalse(activity.isFinishing());
        assertEquals("This field is required", keyword(activity).getError().toString());
        assertEquals(Arrays.asList(String.valueOf(TriggerStatus.DRAFT.ordinal())), saved("status", id));

        // The keyword is left in the box without being committed; apply still takes it and saves
        // it as the trigger's keyword.
        keyword(activity).setText("anna");
        activity.findViewById(R.id.trigger_details_btn_apply).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("anna"), savedKeys(id));
    }

    @Test
    public void melodyDialogPlaysAndMarksTheTappedMelodyAndSaveKeepsIt() throws Exception {
        melodies("high_tone", "low_tone");
        long id = trigger("Chat", "Friends", TriggerStatus.ON, "high_tone", "anna");
        TriggerDetailsActivity activity = details(id);

        MelodyDialog dialog = openMelodyDialog(activity);
        RecyclerView list = (RecyclerView) dialog.getDialog().findViewById(R.id.melody_recyclerview);
        // A row has a view holder only once the list has laid it out, so the test waits for
        // position 1 before reading it.
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        MelodiesAdapter.ViewHolder low = (MelodiesAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Low tone", low.tvMelodyName.getText().toString());

        // The tap plays that melody's file and gives its row the semi-transparent green
        // background; the other row keeps a different colour.
        low.mainView.performClick();
        idle();
        assertEquals(sources("/melodies/low_tone"), played(MelodyPlayer.getInstance(context)));
        int marked = context.getResources().getColor(R.color.main_green_semi_transparent);
        assertEquals(marked, ((ColorDrawable) list.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        assertFalse(marked == ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());

        saveAndApply(activity, dialog, id, "Low tone", "low_tone");
    }

    @Test
    public void savingTheMelodyDialogWithoutATapKeepsTheMelody() {
        long id = trigger("Chat", "Friends", TriggerStatus.ON, "high_tone", "anna");
        TriggerDetailsActivity activity = details(id);

        // Without a tap the dialog keeps the trigger's own melody, so save and apply leave
        // high_tone in place.
        MelodyDialog dialog = openMelodyDialog(activity);
        saveAndApply(activity, dialog, id, "High tone", "high_tone");
    }
}
