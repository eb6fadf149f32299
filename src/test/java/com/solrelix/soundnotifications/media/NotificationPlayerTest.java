package com.solrelix.soundnotifications.media;

import com.solrelix.soundnotifications.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class NotificationPlayerTest extends AppTestCase {

    @Test
    public void playsEachListInOrderAndTheNextListFromItsStart() throws Exception {
        NotificationPlayer player = NotificationPlayer.getInstance(context);

        player.notificateAll(new ArrayList<>(Arrays.asList("/a", "/b", "/c")));
        assertEquals(sources("/a", "/b", "/c"), played(player));

        player.notificateAll(new ArrayList<>(Arrays.asList("/d", "/e")));
        assertEquals(sources("/d", "/e"), played(player));
    }
}
