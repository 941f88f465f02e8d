/*
 * Drives the shared PlaylistManager with intents delivered through ServiceHost and checks the
 * STATUS extra of its last local broadcast for three cases: a stale saved file, an empty filename,
 * and an expand with no current playlist.
 */
package com.tellera.radio.costarica;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The PlaylistManager rules that the station screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
    /**
     * Extra keys are this prefix plus a name such as "STATUS" or "FILENAME".
     */
    private static final String EXTRA = StationActivity.EXTRA_PREFIX;
    private final Context context = RuntimeEnvironment.getApplication();
    private final String prefix = PlaylistManager.getActionPrefix();
    private List<Intent> broadcasts;

    @Before
    public void listen()
    {
        // A new receiver for each test; broadcasts fills in arrival order.
        broadcasts = PlaylistManagersTest.listen(prefix);
    }

    private Intent last(String action)
    {
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        // Only the newest broadcast is checked, and its action must be the prefix plus
        // "broadcast." plus the given name.
        assertEquals(prefix + "broadcast." + action, intent.getAction());
        return intent;
    }

    @Test
    public void aFileOlderThanTheMaxAgeIsStale() throws InterruptedException
    {
        Playlist playlist = new Playlist();
        playlist.id = "stale";
        PlaylistManager.setCurrentPlaylist(playlist);
        // SAVE writes the current playlist to the named file.
        ServiceHost.deliver(new Intent(prefix + "action.SAVE", null, context, PlaylistManager.class)
                                .putExtra(EXTRA + "FILENAME", "stale.playlist"));
        last("PLAYLIST_SAVED");
        // Sleeping 5 ms makes the file older than the 1 ms maximum age passed to the load, so the
        // load reports STALE instead of loading.
        Thread.sleep(5);
        ServiceHost.deliver(PlaylistManager.newLoadIntent(context, "stale.playlist")
                                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        assertEquals("STALE", last("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void anEmptyFilenameIsAnErrorLoading()
    {
        ServiceHost.deliver(PlaylistManager.newLoadIntent(context, ""));
        assertEquals("ERROR_LOADING", last("ERROR").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandingWithoutACurrentPlaylistIsAnErrorExpanding()
    {
        // With no current playlist the EXPAND has nothing to fill and must answer ERROR_EXPANDING.
        PlaylistManager.setCurrentPlaylist(null);
        ServiceHost.deliver(new Intent(prefix + "action.EXPAND", null, context, PlaylistManager.class)
                                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files));
        assertEquals("ERROR_EXPANDING", last("ERROR").getStringExtra(EXTRA + "STATUS"));
    }
}
