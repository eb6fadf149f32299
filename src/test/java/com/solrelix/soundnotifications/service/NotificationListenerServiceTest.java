/*
 * Feeds notification-state accessibility events to a new NotificationListenerService and records
 * what NotificationPlayer then plays. Triggers and their keywords are stored through the provider
 * before each event is posted. The expected melodies show which triggers fire: ON triggers of the
 * posting package only, keywords matched without regard to case, one play for each matching
 * keyword, and nothing while the global preference is off.
 */
package com.solrelix.soundnotifications.service;

import android.view.accessibility.AccessibilityEvent;

import com.solrelix.soundnotifications.AppTestCase;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.media.NotificationPlayer;
import com.solrelix.soundnotifications.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class NotificationListenerServiceTest extends AppTestCase {

    /**
     * Each call sets up a fresh service instance and hands it one event carrying the package name
     * and a single text line.
     */
    private void post(String appPackage, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(appPackage);
        event.getText().add(text);
        Robolectric.setupService(NotificationListenerService.class).onAccessibilityEvent(event);
    }

    @Test
    public void aNotificationWithAKeywordPlaysTheTriggersMelody() throws Exception {
        trigger("Chat", "Friends", TriggerStatus.ON, "high_tone", "anna");

        post("com.chat", "Message from anna");

        assertEquals(sources("/melodies/high_tone"), played(NotificationPlayer.getInstance(context)));
    }

    @Test
    public void onlyOnTriggersOfThePostingAppMatchIgnoringCaseOnceForEachKeyword() throws Exception {
        // Against "Anna: lunch?", "Two keys" matches both anna and LUNCH, so first plays twice.
        // Off and Draft are not ON, dinner is absent and Mail is another package, which leaves
        // Last once, in trigger order.
        trigger("Chat", "Two keys", TriggerStatus.ON, "first", "anna", "LUNCH");
        trigger("Chat", "Off", TriggerStatus.OFF, "off", "anna");
        trigger("Chat", "Draft", TriggerStatus.DRAFT, "draft", "anna");
        trigger("Chat", "No match", TriggerStatus.ON, "none", "dinner");
        trigger("Mail", "Other app", TriggerStatus.ON, "mail", "anna");
        trigger("Chat", "Last", TriggerStatus.ON, "last", "anna");

        post("com.chat", "Anna: lunch?");

        assertEquals(sources("/melodies/first", "/melodies/first", "/melodies/last"),
                played(NotificationPlayer.getInstance(context)));
    }

    @Test
    public void nothingPlaysWhileTheGlobalSwitchIsOff() throws Exception {
        trigger("Chat", "Friends", TriggerStatus.ON, "high_tone", "anna");
        // The preference value "Unchecked" is what the main screen's global switch writes when
        // turned off.
        Prefs.setStringProperty(context, R.string.key_notification_state, "Unchecked");

        post("com.chat", "Message from anna");

        assertEquals(Collections.emptyList(), played(NotificationPlayer.getInstance(context)));
    }
}
