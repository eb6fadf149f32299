/*
 * Turns incoming notifications into sounds. When an accessibility event reports a notification and
 * the global switch preference is not "Unchecked", the service queries the provider for triggers
 * with status ON for the notifying package. It then queries each trigger's keys and searches the
 * notification text for them, ignoring case. Each key found adds that trigger's sound to a list
 * and is reported through GAHelper. One call to NotificationPlayer then receives the whole list.
 */
package com.solrelix.soundnotifications.service;

import android.accessibilityservice.AccessibilityService;
import android.database.Cursor;
import android.view.accessibility.AccessibilityEvent;

import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.media.NotificationPlayer;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.utils.Prefs;

import java.util.ArrayList;

public class NotificationListenerService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

        // Every other event type is ignored, so only notification-state changes can play sounds.
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            // String.valueOf turns a null package name into the text "null", which simply matches
            // no trigger row.
            String appPackage = String.valueOf(accessibilityEvent.getPackageName());
            // getText returns a list, so this is its bracketed, comma-joined form, e.g. "[New
            // mail, Hello]"; keys are matched against that whole string.
            String appMessage = String.valueOf(accessibilityEvent.getText());

            // Check if user turned notifications off in the app.
            if (!Prefs.getStringProperty(getBaseContext(), R.string.key_notification_state).equals("Unchecked"))
                parseNotification(appPackage, appMessage);

        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Runs one trigger query, then one key query per matching trigger, and plays only if at least
     * one key matched.
     */
    private void parseNotification(String pack, String notificationMessage) {

        // Gets one entry per matching key, so the same sound can appear more than once.
        ArrayList<String> sounds = new ArrayList<String>();

        // Search ON triggers with needed application package
        String triggersSelection = "app_package = ? AND status = " + TriggerStatus.ON.ordinal();

        // The status column holds TriggerStatus ordinals, so reordering that enum changes which
        // rows count as ON.
        Cursor triggersCursor = getContentResolver().query(
                SoundNotificationContract.Triggers.CONTENT_URI,
                null,
                triggersSelection,
                new String[]{pack},
                null);

        // Parse each trigger
        for (int i = 0; i < triggersCursor.getCount(); i++) {
            triggersCursor.moveToPosition(i);

            // Triggers from db
            int trigger_id = triggersCursor.getInt(triggersCursor.getColumnIndex("_id"));
            String sound = triggersCursor.getString(triggersCursor.getColumnIndex("sound"));
            String app_name = triggersCursor.getString(triggersCursor.getColumnIndex("app_name"));
            String sound_name = triggersCursor.getString(triggersCursor.getColumnIndex("sound_name"));

            // Search keys for needed trigger
            String keysSelection = "trigger_id = " + trigger_id;
            Cursor triggersKeysCursor = getContentResolver().query(
                    SoundNotificationContract.TriggersKeys.CONTENT_URI,
                    null,
                    keysSelection,
                    null,
                    null);

            // Find in notification message needed key
            for (int j = 0; j < triggersKeysCursor.getCount(); j++) {
                triggersKeysCursor.moveToPosition(j);
                String key = triggersKeysCursor.getString(triggersKeysCursor.getColumnIndex("trigger_key"));
                // Example: key "Hello" against "[hello world]" matches, because both sides are
                // lowercased first.
                if (isMessageContainKey(notificationMessage, key)) {
                    sounds.add(sound);
                    GAHelper.sendNotificationReport(this, app_name, sound_name, key);
                }
            }

            // Each key cursor is closed before the next trigger is read, so only one stays open at
            // a time.
            triggersKeysCursor.close();
        }

        triggersCursor.close();

        // Check if any sound was detected.
        if (sounds.size() > 0)
            createSoundNotification(sounds);
    }

    /**
     * Both strings are lowercased with the default locale before the substring test.
     */
    private boolean isMessageContainKey(String message, String key) {
        return (message.toLowerCase().contains(key.toLowerCase()));
    }

    private void createSoundNotification(ArrayList<String> sounds) {
        NotificationPlayer.getInstance(this).notificateAll(sounds);
    }
}
