/*
 * Resolves the launcher activity from the package manager's launch intent and starts it through
 * create, start and resume. It then advances the main looper by three seconds. It reports one of
 * three outcomes, checked in this order: a started activity, a fragment tagged PermissionDialog,
 * or nothing, meaning the launcher is still showing.
 */
package com.solrelix.soundnotifications;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): starts the manifest's launcher
 * activity under Robolectric, lets its splash time pass, and prints the screen that it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when the manifest declares no launcher activity, and the next line would
        // then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName());

        // Three seconds of main-looper time, enough for delayed posts up to that length to run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("PermissionDialog");
        if (next != null) {
            System.out.println("Reached " + next.getComponent().getShortClassName());
        } else if (dialog != null) {
            System.out.println("Reached the permission dialog (" + dialog.getClass().getSimpleName()
                    + "): the accessibility service is off");
        } else {
            System.out.println("Still on " + launcher.getSimpleName());
        }
    }
}
