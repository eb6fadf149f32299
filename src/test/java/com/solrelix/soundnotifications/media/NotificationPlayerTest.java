/*
 * Checks that NotificationPlayer plays a list of paths in order, one after another. A new list
 * given while an earlier one is still playing starts over from its own first path, and the
 * unplayed rest of the earlier list is dropped.
 */
package com.solrelix.soundnotifications.media;

import com.solrelix.soundnotifications.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class NotificationPlayerTest extends AppTestCase {

    @Test
    public void playsEachListInOrderAndTheNextListFromItsStartEvenMidList() throws Exception {
        NotificationPlayer player = NotificationPlayer.getInstance(context);

        player.notificateAll(new ArrayList<>(Arrays.asList("/a", "/b", "/c")));
        assertEquals(sources("/a", "/b", "/c"), played(player));

        player.notificateAll(new ArrayList<>(Arrays.asList("/d", "/e")));
        assertEquals(sources("/d", "/e"), played(player));

        player.notificateAll(new ArrayList<>(Arrays.asList("/f", "/g", "/h")));
        // With 100 ms melodies, 150 ms leaves /f finished and /g playing.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        player.notificateAll(new ArrayList<>(Arrays.asList("/i", "/j")));
        // Neither /g's remainder nor /h appears, only the new list from its start.
        assertEquals(sources("/i", "/j"), played(player));
    }
}
