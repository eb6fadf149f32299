/*
 * Drives MainActivity and AppsActivity under Robolectric against rows inserted through the
 * provider. It checks the active-triggers list, which has one row per app with a switch and falls
 * back to a help panel when empty. It also checks the global on/off switch stored in preferences,
 * and the add button's path through the category-headed app picker to the triggers screen. The
 * last test covers analytics: the Tracker's first hit and the Flurry session's lifetime.
 */
package com.solrelix.soundnotifications.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.solrelix.soundnotifications.AppTestCase;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.SoundApplication;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.ui.active_triggers.ActiveTriggersAdapter;
import com.solrelix.soundnotifications.ui.apps.AppsActivity;
import com.solrelix.soundnotifications.ui.apps.AppsAdapter;
import com.solrelix.soundnotifications.ui.triggers.TriggersActivity;
import com.solrelix.soundnotifications.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * setupActivity runs create, start and resume; the idle then lets loader results reach the
     * list.
     */
    private MainActivity main() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    private ActiveTriggersAdapter.ViewHolder row(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.active_triggers_lv);
        // Returns null for a position that has not been laid out.
        return (ActiveTriggersAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private int rows(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.active_triggers_lv)).getAdapter().getItemCount();
    }

    @Test
    public void mainScreenShowsOneRowPerAppWithItsSwitchOrTheHelpPanel() {
        MainActivity activity = main();
        View help = activity.findViewById(R.id.active_triggers_rl_container);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(0, rows(activity));

        // Rows are inserted after the screen is up, so only the provider's change notification and
        // the idle below can bring them onto the list.
        trigger("Mail", "Boss", TriggerStatus.OFF, "low_tone", "boss");
        trigger("Chat", "Anna", TriggerStatus.ON, "high_tone", "anna");
        trigger("Chat", "Bob", TriggerStatus.ON, "high_tone", "bob");
        idle();

        assertEquals(View.GONE, help.getVisibility());
        // Chat's two triggers collapse into one row. Chat is listed before Mail, with its switch
        // on, while Mail's single OFF trigger leaves its switch off.
        assertEquals(2, rows(activity));
        assertEquals("Chat", row(activity, 0).appName.getText().toString());
        assertTrue(row(activity, 0).stateSwitch.isChecked());
        assertEquals("Mail", row(activity, 1).appName.getText().toString());
        assertFalse(row(activity, 1).stateSwitch.isChecked());

        // Turning Mail's switch on is expected to write ON into its triggers' status column at
        // once, with no idle.
        row(activity, 1).stateSwitch.performClick();
        assertEquals(Arrays.asList(String.valueOf(TriggerStatus.ON.ordinal())),
                column(SoundNotificationContract.Triggers.CONTENT_URI, "status", "app_package = 'com.mail'"));
    }

    @Test
    public void anAppIsOffWhenAnyOfItsTriggersIsOffAndDraftsAloneListNoApp() {
        trigger("Chat", "Anna", TriggerStatus.ON, "high_tone");
        trigger("Chat", "Bob", TriggerStatus.OFF, "high_tone");
        trigger("Mail", "Boss", TriggerStatus.ON, "low_tone");
        trigger("Mail", "Draft", TriggerStatus.DRAFT, "low_tone");
        trigger("News", "Draft", TriggerStatus.DRAFT, "low_tone");
        MainActivity activity = main();

        // News has only a draft and gets no row. Chat mixes ON with OFF and shows off, while
        // Mail's ON plus DRAFT still shows on and stays enabled.
        assertEquals(2, rows(activity));
        assertFalse(row(activity, 0).stateSwitch.isChecked());
        assertTrue(row(activity, 1).stateSwitch.isChecked());
        assertTrue(row(activity, 1).stateSwitch.isEnabled());

        row(activity, 0).view.performClick();
        // The triggers screen receives its arguments as a bundle under the extra "args".
        Bundle args = shadowOf(activity).getNextStartedActivity().getBundleExtra("args");
        assertEquals("com.chat", args.getString("appPackage"));
    }

    @Test
    public void globalSwitchTurnsSoundNotificationsOffAndOn() {
        SwitchCompat global = (SwitchCompat) main().getSupportActionBar().getCustomView().findViewById(R.id.actionbar_switch);
        // With no saved preference, the global switch starts checked.
        assertTrue(global.isChecked());

        global.performClick();
        assertEquals("Unchecked", Prefs.getStringProperty(context, R.string.key_notification_state));
        assertEquals("Sound notifications disabled", ShadowToast.getTextOfLatestToast());

        // A new activity is built to show that the switch state is read back from the saved
        // preference rather than kept in the view.
        SwitchCompat again = (SwitchCompat) main().getSupportActionBar().getCustomView().findViewById(R.id.actionbar_switch);
        assertFalse(again.isChecked());
        again.performClick();
        assertEquals("Checked", Prefs.getStringProperty(context, R.string.key_notification_state));
        assertEquals("Sound notifications enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addButtonListsTheInstalledSupportedAppsByCategoryAndOpensThePickedOne() {
        MainActivity activity = main();
        activity.findViewById(R.id.active_triggers_btn_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsActivity.class.getName(), pick.getComponent().getClassName());

        Uri supported = SoundNotificationContract.SupportedApps.CONTENT_URI;
        // Four supported apps and four installed packages are stored. Only com.chat, com.mail and
        // com.talk are in both sets, so com.gone and com.other must not be listed.
        insert(supported, "app_category_id", 1, "app_name", "Chat", "app_package", "com.chat");
        insert(supported, "app_category_id", 1, "app_name", "Gone", "app_package", "com.gone");
        insert(supported, "app_category_id", 2, "app_name", "Mail", "app_package", "com.mail");
        insert(supported, "app_category_id", 1, "app_name", "Talk", "app_package", "com.talk");
        insert(SoundNotificationContract.AppsCategories.CONTENT_URI, "category_id", 1, "category_name", "Messaging");
        insert(SoundNotificationContract.AppsCategories.CONTENT_URI, "category_id", 2, "category_name", "Mail");
        for (String installed : new String[]{"com.chat", "com.mail", "com.other", "com.talk"}) {
            insert(SoundNotificationContract.InstalledApps.CONTENT_URI, "app_name", installed, "app_package", installed,
                    "app_icon", "");
        }

        // Starts the picker from the very intent the add button produced.
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, pick).setup().get();
        idle();
        StickyListHeadersListView list = (StickyListHeadersListView) apps.findViewById(R.id.main_lv_apps);
        AppsAdapter adapter = (AppsAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        // Chat and Talk share category 1 and so one header. Mail follows under its own header,
        // which gives the order Chat, Talk, Mail.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertEquals("Messaging", ((TextView) adapter.getHeaderView(1, null, list)).getText().toString());
        assertEquals("Mail", ((TextView) adapter.getHeaderView(2, null, list)).getText().toString());

        View first = list.getWrappedList().getChildAt(0);
        // Clicking the first row picks Chat. The picker is expected to open the triggers screen
        // with that app's name and package and then finish itself.
        list.getWrappedList().performItemClick(first, 0, adapter.getItemId(0));
        Intent triggers = shadowOf(apps).getNextStartedActivity();
        assertEquals(TriggersActivity.class.getName(), triggers.getComponent().getClassName());
        assertEquals("Chat", triggers.getBundleExtra("args").getString("appName"));
        assertEquals("com.chat", triggers.getBundleExtra("args").getString("appPackage"));
        assertTrue(apps.isFinishing());
    }

    @Test
    public void screensReportUsageAndHoldAFlurrySessionWhileStarted() {
        // The device id saved in preferences is expected to appear as the DeviceID field of the
        // screen-view hit.
        Prefs.setStringProperty(context, R.string.key_device_id, "device-7");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // SoundApplication caches each tracker, so this is the same Tracker the activity reported
        // through.
        Tracker tracker = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        Map<String, String> screenView = tracker.getHits().get(0);
        assertEquals("screenview", screenView.get("hitType"));
        assertEquals(MainActivity.class.getName(), screenView.get("screenName"));
        assertEquals("Sound Notifications", screenView.get("appName"));
        assertEquals("device-7", screenView.get("DeviceID"));
        assertTrue(FlurryAgent.isSessionActive(activity));

        // Pausing and stopping the activity is expected to end the Flurry session that starting it
        // opened.
        controller.pause().stop();
        assertFalse(FlurryAgent.isSessionActive(activity));
    }
}
