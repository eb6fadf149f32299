/*
 * Drives SplashActivity under Robolectric to check what it does on start. It stores the device id
 * at once and fills the database with the installed supported apps and the bundled melodies. After
 * a delay it either opens MainActivity, when this app's accessibility service is in the secure
 * settings, or shows a PermissionDialog. Each test must write those settings before building the
 * activity, because the check runs during the idle that follows.
 */
package com.solrelix.soundnotifications.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.solrelix.soundnotifications.AppTestCase;
import com.solrelix.soundnotifications.Config;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    /**
     * setup() runs create, start and resume, but the permission check comes later. Idling the main
     * looper two seconds lets it run before the controller is returned; the first test shows no
     * dialog right after setup.
     */
    private ActivityController<SplashActivity> splash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller;
    }

    private PermissionDialog dialog(Activity activity) {
        // Looks in the framework fragment manager, not the support one, and gives null while no
        // dialog has been shown.
        return (PermissionDialog) activity.getFragmentManager().findFragmentByTag("PermissionDialog");
    }

    /**
     * Android keeps the enabled services as one colon-separated string of component names, so
     * callers pass the whole list. The enabled flag is set to 1 as well.
     */
    private void enableAccessibility(String services) {
        ContentResolver resolver = context.getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    @Test
    public void startStoresTheDeviceIdFillsTheDatabaseAndAsksForThePermission() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.whatsapp";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = "com.whatsapp";
        chat.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(context.getPackageManager()).installPackage(chat);

        // No idle yet: the device id must already be stored here, while the dialog appears only
        // after the two-second idle below.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("device-7", Prefs.getStringProperty(context, R.string.key_device_id));
        assertNull(dialog(activity));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertNotNull(dialog(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("WhatsApp"), column(SoundNotificationContract.SupportedApps.buildSupportedToInstalledUri(),
                "app_name", null));
        // The installed package's icon has been written to a file whose path the row holds; a
        // non-empty file shows it was saved.
        String icon = column(SoundNotificationContract.InstalledApps.CONTENT_URI, "app_icon", "app_package = 'com.whatsapp'").get(0);
        assertTrue(new File(icon).length() > 0);
        assertEquals(Arrays.asList("high_tone", "low_tone"), column(SoundNotificationContract.Melodies.CONTENT_URI, "name", null));
        for (String path : column(SoundNotificationContract.Melodies.CONTENT_URI, "path", null)) {
            assertTrue(new File(path).length() > 0);
        }
    }

    @Test
    public void startOpensTheMainScreenOnlyWhenTheServiceIsAmongTheEnabledOnes() {
        enableAccessibility("other.app/other.app.Service");
        assertNotNull(dialog(splash().get()));

        // Same first entry, now followed by this app's service after a colon; only this build
        // opens MainActivity and finishes the splash.
        enableAccessibility("other.app/other.app.Service:" + Config.ACCESSIBILITY_SERVICE_NAME);
        SplashActivity activity = splash().get();
        assertNull(dialog(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithinTheDelayPutsTheCheckOffUntilTheReturn() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.pause().stop().saveInstanceState(new Bundle());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(dialog(controller.get()));

        controller.restart().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(dialog(controller.get()));
    }

    @Test
    public void doThisOpensTheAccessibilitySettingsAndChecksAgainOnReturn() {
        ActivityController<SplashActivity> controller = splash();
        SplashActivity activity = controller.get();
        dialog(activity).getDialog().findViewById(R.id.permission_btn_accept).performClick();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());

        enableAccessibility(Config.ACCESSIBILITY_SERVICE_NAME);
        // Pausing before the result and resuming after keeps Android's order, in which
        // onActivityResult comes before onResume. The result code is RESULT_CANCELED, yet
        // MainActivity is expected, so the recheck goes by the setting written just above.
        controller.pause();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void cancelClosesTheApp() {
        SplashActivity activity = splash().get();
        // Declining the permission finishes the splash.
        dialog(activity).getDialog().findViewById(R.id.permission_btn_decline).performClick();
        assertTrue(activity.isFinishing());
    }
}
