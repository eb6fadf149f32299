/*
 * Serves as the base for the app's Robolectric tests. A setup step runs before each test and makes
 * background work and media playback deterministic. Helpers then write rows through the content
 * provider and read columns back. Others advance the main looper, search view trees by text and
 * read private fields. played steps a singleton player through its queue while recording each data
 * source it starts, so tests compare it against sources built from paths.
 */
package com.solrelix.soundnotifications;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelix.soundnotifications.media.MelodyPlayer;
import com.solrelix.soundnotifications.media.NotificationPlayer;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric: AsyncTasks (the loading tasks and the framework's loaders) run on
 * the main thread, each test starts with new players, and every melody plays for 100 ms.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Context context;

    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // AsyncTasks then run on the calling thread during execute, with no pool thread, so a test
        // sees their database writes as soon as it idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source reports a duration of 100 ms and no preparation delay. played advances
        // time by that same amount to finish one melody.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Clears each player's private static "instance" field so that getInstance builds a new
        // player for this test. Otherwise a player and its MediaPlayer would carry over from the
        // previous test.
        for (Class<?> player : new Class<?>[]{MelodyPlayer.class, NotificationPlayer.class}) {
            Field instance = player.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs what is due on the main thread, frames included. */
    protected static void idle() {
        // Advances the main looper's clock by 50 ms and runs everything that falls due, including
        // posted loader results.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** For the support library's loaders, which load on their own threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds of wall time, idling the main looper before each check.
        // Loader threads need the 10 ms sleeps to make progress between checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Inserts a row of column and value pairs through the provider and returns its id. */
    protected long insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException. Every value is stored as text through String.valueOf, so
        // the int 1 is put as "1".
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // parseId reads the trailing number of the URI the provider returns.
        return ContentUris.parseId(context.getContentResolver().insert(uri, values));
    }

    /** A trigger of the app com.<app in lower case>, with the melody at /melodies/<melody>. */
    protected long trigger(String app, String name, TriggerStatus status, String melody, String... keys) {
        // For example, trigger("Chat", "Anna", ON, "high_tone", "anna") stores package com.chat,
        // sound /melodies/high_tone, an empty icon path and status ON.ordinal(), then adds one
        // TriggersKeys row for the key anna.
        long id = insert(SoundNotificationContract.Triggers.CONTENT_URI, "app_name", app,
                "app_package", "com." + app.toLowerCase(), "app_icon", "", "sound", "/melodies/" + melody,
                "sound_name", melody, "status", status.ordinal(), "trigger_name", name, "is_notify", 1);
        for (String key : keys) {
            insert(SoundNotificationContract.TriggersKeys.CONTENT_URI, "trigger_id", id, "trigger_key", key);
        }
        return id;
    }

    protected void melodies(String... names) {
        for (String name : names) {
            insert(SoundNotificationContract.Melodies.CONTENT_URI, "name", name, "path", "/melodies/" + name);
        }
    }

    /** The column's values in the rows that match selection, in row order. */
    protected List<String> column(Uri uri, String column, String selection) {
        List<String> values = new ArrayList<>();
        // The cursor is closed by try-with-resources. The null projection returns every column,
        // and the null sort order leaves row order to the database.
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * text exactly, or null.
     */
    protected static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Lets the player run and returns the melodies it played, in order. */
    protected static List<DataSource> played(Object singletonPlayer) throws Exception {
        // Reads the player's private mediaPlayer field to reach its shadow's state and data
        // source.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field(singletonPlayer, "mediaPlayer"));
        List<DataSource> played = new ArrayList<>();
        // Caps a run at 20 melodies, so a player that keeps starting cannot loop forever.
        for (int i = 0; i < 20; i++) {
            // Runs work already posted without moving the clock, so a start that was queued takes
            // effect before the state check.
            shadowOf(Looper.getMainLooper()).idle();
            // A player that is not STARTED has run out of melodies or never began, which ends the
            // list.
            if (player.getState() != ShadowMediaPlayer.State.STARTED) break;
            played.add(player.getDataSource());
            // Moves the clock 100 ms, the duration set up in setUpApp, so the current melody
            // completes and the next one can start.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return played;
    }

    protected static List<DataSource> sources(String... paths) {
        List<DataSource> sources = new ArrayList<>();
        for (String path : paths) {
            // Builds each source the same way a path-based setDataSource does, so the lists
            // compare equal to what played records.
            sources.add(DataSource.toDataSource(path));
        }
        return sources;
    }
}
