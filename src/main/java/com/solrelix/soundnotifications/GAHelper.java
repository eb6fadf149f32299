/*
 * Sends Google Analytics hits that describe screen views and user or service actions. Every public
 * method takes the same path: cast the caller's application to SoundApplication, fetch its
 * APP_TRACKER, turn on advertising-id collection, set the app name, then build and send one hit.
 * Event hits are grouped by category, action and label strings and always carry a value of 1, so
 * totals come from counting hits. Every hit except the app-view hit also attaches the stored
 * device id under the DeviceID parameter. All methods share the same tracker object, so anything
 * set on it, such as the screen name, stays on it for later hits.
 */
package com.solrelix.soundnotifications;

import android.app.Activity;
import android.app.Service;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrelix.soundnotifications.utils.Prefs;

public class GAHelper {
    /**
     * Custom parameter names set on hits: DEVICE_ID is sent by every method except
     * sendAppViewReport, and the other three only by sendNotificationReport.
     */
    private static final String DEVICE_ID = "DeviceID";
    private static final String APP_NAME = "AppName";
    private static final String KEYWORD = "Keyword";
    private static final String SOUND_NAME = "SoundName";

    /**
     * Reports a screen appearing and starts a new analytics session with that hit; unlike the
     * other methods it sends no device id.
     */
    public static void sendAppViewReport(Activity activity, String screenName)
    {
        // The cast requires the activity's application to be a SoundApplication; any other
        // Application class throws ClassCastException here, and the same holds in every method
        // below.
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);

        // The screen name stays set on the shared tracker, so event hits sent afterwards by the
        // other methods are attributed to this screen until another view report changes it.
        t.setScreenName(screenName);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    /**
     * Works like sendAppViewReport but sends a screen-view hit and adds the device id read from
     * Prefs; it also forces a new session.
     */
    public static void sendScreenViewReport(Activity activity, String screenName)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);

        t.setScreenName(screenName);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.ScreenViewBuilder().setNewSession()
                        .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                        .build());
    }

    /**
     * Counts one display of the permission dialog; sendDoThisReport and sendCancelReport use the
     * same "Permission dialog" category, so the show, "Do this" and "Cancel" actions can be
     * compared side by side.
     */
    public static void sendPermissionDialogShowReport(Activity activity)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);

        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Permission dialog")
                .setAction("Show")
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    /**
     * Counts one display of the melody dialog under "Melodies", the same category that
     * sendChangedMelodyReport uses without an action.
     */
    public static void sendMelodyDialogShowReport(Activity activity)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Melodies")
                .setAction("Dialog showed")
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    public static void sendDoThisReport(Activity activity)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Permission dialog")
                .setAction("Do this")
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    public static void sendCancelReport(Activity activity)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Permission dialog")
                .setAction("Cancel")
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    /**
     * Sets a label but no action; with title "On" the label reads "Global switch is: On".
     */
    public static void sendGlobalSwitcherReport(Activity activity, String title)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Global switcher")
                .setLabel("Global switch is: " + title)
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    /**
     * Counts taps on the add-app button, while sendAddAppReport records which app was added by
     * using its name as the label.
     */
    public static void sendAddAppClickReport(Activity activity)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Apps")
                .setAction("Add button click")
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    public static void sendAddAppReport(Activity activity, String appName)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Apps")
                .setAction("Added")
                .setLabel(appName)
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    /**
     * The count goes into the label text, not into the event value, which stays 1; for 3 apps the
     * label is "Num: 3".
     */
    public static void sendNumOfAppsWithNotificationsReport(Activity activity, int numOfApps)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Apps")
                .setAction("Num of apps with notifications")
                .setLabel("Num: " + numOfApps)
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    public static void sendAddNotificationReport(Activity activity, String appName)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Notifications")
                .setAction("Added")
                .setLabel(appName)
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    /**
     * The number is carried only in the label; for 2 notifications in an app named Chat the label
     * reads "2 notifications in Chat".
     */
    public static void sendNumOfNotificationsReport(Activity activity, String appName, int numOfNotifications)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Num of Notifications")
                .setLabel(numOfNotifications + " notifications in " + appName)
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    /**
     * Like sendNumOfNotificationsReport, the keyword count is embedded in the label, for example
     * "4 keywords in notification for Chat".
     */
    public static void sendNumOfKeywordsInNotificationReport(Activity activity, String appName, int numOfKeywords)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Num of keywords")
                .setLabel(numOfKeywords + " keywords in notification for " + appName)
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    /**
     * The melody path is sent unchanged inside the label, after the "Melody name: " prefix.
     */
    public static void sendChangedMelodyReport(Activity activity, String melodyPath)
    {
        Tracker t = ((SoundApplication) activity.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(activity.getString(R.string.app_name));
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Melodies")
                .setLabel("Melody name: " + melodyPath)
                .set(DEVICE_ID, Prefs.getStringProperty(activity, R.string.key_device_id))
                .setValue(1)
                .build());
    }

    /**
     * Service-side report that reads Prefs through the Service context. It sends the app name,
     * sound name and keyword as separate custom parameters instead of in the label, so one hit
     * carries all three values.
     */
    public static void sendNotificationReport(Service service, String appName, String soundName, String keyword)
    {
        Tracker t = ((SoundApplication) service.getApplication()).getTracker(SoundApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setAppName(service.getString(R.string.app_name));
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Notification")
                .setAction("Parse notification")
                .set(DEVICE_ID, Prefs.getStringProperty(service, R.string.key_device_id))
                .set(APP_NAME, appName)
                .set(SOUND_NAME, soundName)
                .set(KEYWORD, keyword)
                .setValue(1)
                .build());
    }


}
