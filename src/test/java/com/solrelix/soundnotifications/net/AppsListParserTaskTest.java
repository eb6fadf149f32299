/*
 * Runs AppsListParserTask on a context whose raw resources always yield a fixed JSON text. It then
 * reads the categories, supported apps and installed apps back through the provider. The test
 * expects that a category without apps is still stored, and that a package listed twice ends up
 * with its later name and category.
 */
package com.solrelix.soundnotifications.net;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.solrelix.soundnotifications.AppTestCase;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppsListParserTaskTest extends AppTestCase {

    /**
     * Three categories: Messaging with com.chat and com.mail, Empty with no "apps" key, and Social
     * with com.chat again under a new name.
     */
    private static final String JSON = "[{\"id\": 1, \"name\": \"Messaging\", \"apps\": ["
            + "{\"id\": 1, \"categoryId\": 1, \"name\": \"Old name\", \"package\": \"com.chat\"},"
            + "{\"id\": 2, \"categoryId\": 1, \"name\": \"Mail\", \"package\": \"com.mail\"}]},"
            + "{\"id\": 2, \"name\": \"Empty\"},"
            + "{\"id\": 3, \"name\": \"Social\", \"apps\": ["
            + "{\"id\": 3, \"categoryId\": 3, \"name\": \"New name\", \"package\": \"com.chat\"}]}]";

    @Test
    public void aCategoryWithoutAppsIsKeptAndARepeatedPackageKeepsItsLastEntry() {
        Resources base = context.getResources();
        // Returns the JSON for any resource id, so the id passed to the task does not matter.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(JSON.getBytes(StandardCharsets.UTF_8));
            }
        };
        Context withJson = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };

        // Because of the inline executor, the task's background work has already run when execute
        // returns.
        new AppsListParserTask(withJson, 0).execute();
        idle();

        assertEquals(Arrays.asList("Messaging", "Empty", "Social"),
                column(SoundNotificationContract.AppsCategories.CONTENT_URI, "category_name", null));
        // "Old name" is absent because the second com.chat entry replaced the first, which leaves
        // two rows.
        assertEquals(Arrays.asList("Mail", "New name"),
                column(SoundNotificationContract.SupportedApps.CONTENT_URI, "app_name", null));
        assertEquals(Arrays.asList("3"),
                column(SoundNotificationContract.SupportedApps.CONTENT_URI, "app_category_id", "app_package = 'com.chat'"));
        // The installed-apps table is expected to hold the real installed packages, this app's own
        // among them.
        assertTrue(column(SoundNotificationContract.InstalledApps.CONTENT_URI, "app_package", null)
                .contains(context.getPackageName()));
    }
}
