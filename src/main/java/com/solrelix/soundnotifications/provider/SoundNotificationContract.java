/*
 * Defines the provider authority, one content URI per table, and the column names the database
 * helper builds its tables from. Each public nested class combines a URI with its column interface
 * and BaseColumns, so callers reach both through one name, such as SupportedApps.APP_PACKAGE. Some
 * column names repeat across interfaces; app_package, for example, appears in triggers,
 * supported_apps and installed_apps.
 */
package com.solrelix.soundnotifications.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class SoundNotificationContract {
    /**
     * Must equal the authority the provider is declared with in the manifest, or ContentResolver
     * calls on these URIs find no provider.
     */
    public static final String CONTENT_AUTHORITY = "com.solrelix.soundnotification.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The segments are private, so outside code builds URIs only through the CONTENT_URI fields
     * and builder methods here.
     */
    private interface PATH{
        String TRIGGERS = "triggers";

        String APPS_CATEGORIES = "apps_categories";

        String SUPPORTED_APPS = "supported_apps";

        String INSTALLED_APPS = "installed_apps";

        String TRIGGERS_KEYS = "triggers_keys";

        String TRIGGER_EDIT = "trigger_edit";

        String TRIGGER_KEYS_EDIT = "trigger_keys_edit";

        String MELODIES = "melodies";

    }

    public static class Triggers implements TriggersColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH.TRIGGERS).build();

    }

    public static class AppsCategories implements AppsCategoriesColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH.APPS_CATEGORIES).build();

    }

    public static class SupportedApps implements SupportedAppsColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH.SUPPORTED_APPS).build();

        /**
         * Yields a two-segment path, .../supported_apps/installed_apps, which differs from both
         * single-table URIs.
         */
        public static Uri buildSupportedToInstalledUri(){
            return CONTENT_URI.buildUpon().appendPath(PATH.INSTALLED_APPS).build();
        }

    }

    public static class InstalledApps implements InstalledAppsColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH.INSTALLED_APPS).build();
    }


    public static class TriggersKeys implements TriggersKeysColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH.TRIGGERS_KEYS).build();

    }

    public static class TriggerEdit implements TriggerEditColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH.TRIGGER_EDIT).build();

    }

    public static class TriggerKeysEdit implements TriggerKeysEditColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH.TRIGGER_KEYS_EDIT).build();

    }

    public static class Melodies implements MelodiesColumns, BaseColumns {

        /**
         * The qualified name is required here. Melodies inherits a String PATH column from
         * MelodiesColumns, and that field would otherwise obscure the private PATH interface.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(SoundNotificationContract.PATH.MELODIES).build();

    }




    /**
     * These interfaces are package-private; outside the package their constants are read through
     * the public classes that implement them.
     */
    interface TriggersColumns{
        String APP_NAME = "app_name";

        String APP_PACKAGE = "app_package";

        String APP_ICON = "app_icon";

        String SOUND = "sound";

        String SOUND_NAME = "sound_name";

        String STATUS = "status";

        String TRIGGER_NAME = "trigger_name";

        String IS_NOTIFY = "is_notify";

    }

    interface AppsCategoriesColumns{
        String CATEGORY_ID = "category_id";

        String CATEGORY_NAME = "category_name";
    }

    interface SupportedAppsColumns{
        String APP_ID = "app_id";

        String APP_CATEGORY_ID = "app_category_id";

        String APP_NAME = "app_name";

        String APP_PACKAGE = "app_package";
    }

    interface InstalledAppsColumns{

        String APP_NAME = "app_name";

        String APP_PACKAGE = "app_package";

        String APP_ICON = "app_icon";

    }

    interface TriggersKeysColumns{
        String TRIGGER_ID = "trigger_id";

        String TRIGGER_KEY = "trigger_key";

    }

    interface TriggerEditColumns{
        String PARENT_TRIGGER_ID = "parent_trigger_id";

        String APP_NAME = "app_name";

        String APP_PACKAGE = "app_package";

        String APP_ICON = "app_icon";

        String SOUND = "sound";

        String SOUND_NAME = "sound_name";

        String STATUS = "status";

        String TRIGGER_NAME = "trigger_name";

        String IS_NOTIFY = "is_notify";
    }

    interface TriggerKeysEditColumns{
        String TRIGGER_ID = "trigger_id";

        String TRIGGER_KEY = "trigger_key";

    }

    interface MelodiesColumns{
        String NAME = "name";

        String PATH = "path";
    }


}
