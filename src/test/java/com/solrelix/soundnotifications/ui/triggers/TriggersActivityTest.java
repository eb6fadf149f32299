/*
 * Exercises TriggersActivity, the list of one app's sound-notification triggers. The helper opens
 * the screen with the app's name, package and icon in an "args" bundle and idles so the list is
 * loaded. Tests seed triggers through the shared helpers and then check four things: the rows, the
 * on/off switches that write the status straight to the Triggers table, the add button that
 * creates and opens a draft, and the delete mode started by a long press. Statuses are compared as
 * the TriggerStatus ordinal stored as text.
 */
package com.solrelix.soundnotifications.ui.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrelix.soundnotifications.AppTestCase;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TriggersActivityTest extends AppTestCase {

    private TriggersActivity triggers(String app) {
        Bundle args = new Bundle();
        args.putString("appName", app);
        // The package is derived from the name, e.g. "Chat" gives "com.chat", which the add test
        // later finds in the new draft.
        args.putString("appPackage", "com." + app.toLowerCase());
        args.putString("appIcon", "");
        TriggersActivity activity = Robolectric.buildActivity(TriggersActivity.class,
                new Intent(context, TriggersActivity.class).putExtra("args", args)).setup().get();
        idle();
        return activity;
    }

    private TriggersAdapter.ViewHolder row(TriggersActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.triggers_recycleview);
        // RecyclerView gives null for a position that has no bound view holder.
        return (TriggersAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private int visibility(TriggersActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void triggersScreenListsTheAppsTriggersWithTheirMelodyKeywordsAndSwitch() {
        trigger("Chat", "Friends", TriggerStatus.ON, "high_tone", "anna", "bob");
        long work = trigger("Chat", "Work", TriggerStatus.OFF, "low_tone", "boss");
        trigger("Chat", "Draft", TriggerStatus.DRAFT, "low_tone");
        trigger("Mail", "Other app", TriggerStatus.ON, "low_tone");
        TriggersActivity activity = triggers("Chat");

        assertEquals("Chat", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, visibility(activity, R.id.triggers_rl_info));
        // Three Chat triggers are stored but only two rows show: the DRAFT is left out, as is the
        // Mail trigger of another app.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.triggers_recycleview)).getAdapter().getItemCount());
        TriggersAdapter.ViewHolder friends = row(activity, 0);
        assertEquals("Friends", friends.tvTriggerName.getText().toString());
        assertEquals("High tone", friends.tvTriggerMelody.getText().toString());
        // Count and word are separate views: 2 shows "keywords" here, and 1 shows "keyword" in the
        // next row.
        assertEquals("2 keywords", friends.tvKeywordsCount.getText() + " " + friends.tvKeywords.getText());
        assertTrue(friends.stateSwitcher.isChecked());
        TriggersAdapter.ViewHolder workRow = row(activity, 1);
        assertEquals("1 keyword", workRow.tvKeywordsCount.getText() + " " + workRow.tvKeywords.getText());
        assertFalse(workRow.stateSwitcher.isChecked());

        // Clicking the switch writes the new status at once, with no idle and no apply step.
        workRow.stateSwitcher.performClick();
        assertEquals(Arrays.asList(String.valueOf(TriggerStatus.ON.ordinal())),
                column(SoundNotificationContract.Triggers.CONTENT_URI, "status", "_id = " + work));

        TriggersActivity empty = triggers("News");
        // With no triggers for the app, the info panel shows instead, naming the app.
        assertEquals(View.VISIBLE, visibility(empty, R.id.triggers_rl_info));
        assertEquals("No sound notifications for News yet. Tap + to add one.",
                ((TextView) empty.findViewById(R.id.triggers_tv_info)).getText().toString());
    }

    @Test
    public void scrollingALongListKeepsEveryStatusAndASwitchStillTurnsItsOwnTrigger() {
        long first = trigger("Chat", "Trigger 0", TriggerStatus.ON, "high_tone");
        for (int i = 1; i < 14; i++) {
            // Triggers 0 to 6 are ON and 7 to 13 are OFF, fourteen in all, so the list mixes both
            // switch states.
            trigger("Chat", "Trigger " + i, i < 7 ? TriggerStatus.ON : TriggerStatus.OFF, "high_tone");
        }
        List<String> statuses = column(SoundNotificationContract.Triggers.CONTENT_URI, "status", null);
        TriggersActivity activity = triggers("Chat");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.triggers_recycleview);

        // Scrolls down 20 steps of 100 pixels and back up, idling after each step. The statuses
        // must be unchanged afterwards, so binding a row's switch must not write a status.
        for (int step : new int[]{100, -100}) {
            for (int i = 0; i < 20; i++) {
                list.scrollBy(0, step);
                idle();
            }
        }
        assertEquals(statuses, column(SoundNotificationContract.Triggers.CONTENT_URI, "status", null));

        // After the scrolling, the top row's switch must still turn off trigger 0 itself, whose id
        // was kept as first.
        row(activity, 0).stateSwitcher.performClick();
        assertEquals(Arrays.asList(String.valueOf(TriggerStatus.OFF.ordinal())),
                column(SoundNotificationContract.Triggers.CONTENT_URI, "status", "_id = " + first));
    }

    @Test
    public void addCreatesADraftWithTheFirstMelodyDropsOlderDraftsAndOpensIt() {
        melodies("high_tone", "low_tone");
        // The Mail draft belongs to another app, yet adding in Chat removes it: exactly one draft
        // is left afterwards.
        trigger("Mail", "Old draft", TriggerStatus.DRAFT, "low_tone");
        TriggersActivity activity = triggers("Chat");

        activity.findViewById(R.id.triggers_fab_add).performClick();

        String drafts = "status = " + TriggerStatus.DRAFT.ordinal();
        assertEquals(Arrays.asList("Chat notification"),
                column(SoundNotificationContract.Triggers.CONTENT_URI, "trigger_name", drafts));
        // The draft takes the first seeded melody, high_tone, stored as "/melodies/high_tone".
        assertEquals(Arrays.asList("/melodies/high_tone"),
                column(SoundNotificationContract.Triggers.CONTENT_URI, "sound", drafts));
        assertEquals(Arrays.asList("com.chat"), column(SoundNotificationContract.Triggers.CONTENT_URI, "app_package", drafts));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TriggerDetailsActivity.class.getName(), edit.getComponent().getClassName());
        // The started editor gets the draft's _id as an int extra; the default -1 would show that
        // it was missing.
        assertEquals(column(SoundNotificationContract.Triggers.CONTENT_URI, "_id", drafts).get(0),
                String.valueOf(edit.getIntExtra("triggerId", -1)));
    }

    @Test
    public void longPressStartsDeleteModeAndDeleteRemovesTheSelectedTriggersAndTheirKeywords() {
        long first = trigger("Chat", "First", TriggerStatus.ON, "high_tone", "a");
        long second = trigger("Chat", "Second", TriggerStatus.ON, "high_tone", "b");
        long third = trigger("Chat", "Third", TriggerStatus.ON, "high_tone", "c");
        TriggersActivity activity = triggers("Chat");

        // The long press selects row 0 and enters delete mode, which shows the delete bar and
        // hides the add button. A plain click on row 2 then adds that row, giving "2 selected".
        row(activity, 0).mainView.performLongClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.triggers_delete_container));
        assertEquals(View.GONE, visibility(activity, R.id.triggers_fab_add));
        row(activity, 2).mainView.performClick();
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.triggers_tv_delete)).getText().toString());

        activity.findViewById(R.id.triggers_btn_delete).performClick();
        idle();

        // Only the second trigger and its keyword "b" are left; the removed triggers' keywords go
        // with them.
        assertEquals(Arrays.asList(String.valueOf(second)), column(SoundNotificationContract.Triggers.CONTENT_URI, "_id", null));
        assertEquals(Arrays.asList("b"), column(SoundNotificationContract.TriggersKeys.CONTENT_URI, "trigger_key", null));
        assertEquals(View.GONE, visibility(activity, R.id.triggers_delete_container));
        assertEquals(View.VISIBLE, visibility(activity, R.id.triggers_fab_add));
        assertEquals(Collections.emptyList(), column(SoundNotificationContract.Triggers.CONTENT_URI, "_id",
                "_id IN (" + first + ", " + third + ")"));
    }

    @Test
    public void deleteModeEndsOnBackOrWhenTheLastSelectionIsUndone() {
        trigger("Chat", "First", TriggerStatus.ON, "high_tone");
        trigger("Chat", "Second", TriggerStatus.ON, "high_tone");
        TriggersActivity activity = triggers("Chat");

        row(activity, 0).mainView.performLongClick();
        // Back leaves delete mode instead of closing the screen.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, visibility(activity, R.id.triggers_delete_container));
        assertFalse(activity.isFinishing());

        row(activity, 1).mainView.performLongClick();
        // Clicking the only selected row deselects it, which ends delete mode with nothing
        // deleted.
        row(activity, 1).mainView.performClick();
        idle();
        assertEquals(View.GONE, visibility(activity, R.id.triggers_delete_container));
        assertEquals(2, column(SoundNotificationContract.Triggers.CONTENT_URI, "_id", null).size());

        // Outside delete mode the same click opens the trigger's editor.
        row(activity, 0).mainView.performClick();
        assertEquals(TriggerDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
