/*
 * Launches station screens as the launcher does and checks what they show and do. The checks cover
 * the rows expanded from resources and reloaded from the saved file, the service started by a tap,
 * the divider offsets, the track info dialog and the failure toast. launch, row and the dialog
 * helpers are shared with the other test classes. launch binds a fresh AudioCacheService before
 * building the activity, delivers the started work, and lays the list out at 800 by 1200 so that
 * rows have view holders. Network cases use the server on localhost port 8000 or the small server
 * from plainServer.
 */
package com.tellera.radio.costarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The first station screen, started as the launcher starts it, with the local Icecast running. */
@RunWith(RobolectricTestRunner.class)
public class StationScreenTest
{
    static final String STREAM = "http://localhost:8000/radio.mp3";

    static <T extends StationActivity> T launch(Class<T> station)
    {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends, aimed at the given
        // station class.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), station.getName());
        // Bound before setup so the activity's bindService call receives this binder.
        ServiceHost.bindable(AudioCacheService.class);
        T activity = Robolectric.buildActivity(station, intent).setup().get();
        // Runs the playlist work the activity started, so the list has its rows before layout.
        ServiceHost.deliverAll();
        View list = activity.findViewById(R.id.playlist);
        // EXACTLY specs force the 800 by 1200 size whatever the content asks for.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        return activity;
    }

    static View row(StationActivity activity, int position)
    {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlist);
        // Positions outside the laid-out area have no view holder, and this line then throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(StationActivity activity, int position)
    {
        return ((TextView) row(activity, position).findViewById(android.R.id.text1)).getText().toString();
    }

    /** Long-presses the row and picks "Track info" in its context menu; returns dialog 2's text. */
    static String trackInfoOfRow(StationActivity activity, int position) throws InterruptedException
    {
        row(activity, position).performLongClick();
        activity.onContextItemSelected(new RoboMenuItem(StationActivity.MENU_TRACK_INFO));
        return dialogTwoText();
    }

    static String dialogTwoText() throws InterruptedException
    {
        // Waits for a showing AlertDialog that is not a ProgressDialog, so a progress dialog shown
        // during a lookup is skipped.
        ServiceHost.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return (dialog != null) && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsThePlaylistExpandedFromTheArraysThenFromTheSavedFile()
    {
        Shoutcastradio_1581536425_f0fb8bba9a first = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        assertEquals("Costa Rica Radio", rowText(first, 0));
        assertEquals("Radio Costa Rica Live", rowText(first, 1));
        assertEquals("Station jingle", rowText(first, 2));
        assertTrue(new File(first.getFilesDir(), first.playlistFilename()).exists());

        // With no current playlist in memory, the second launch must read the saved file, which
        // its status reports as FRESH.
        PlaylistManager.setCurrentPlaylist(null);
        Shoutcastradio_1581536425_f0fb8bba9a second = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(second));
        assertEquals("Station jingle", rowText(second, 2));
    }

    @Test
    public void tappingARowAsksAudioServiceToPlayItsUrl()
    {
        Shoutcastradio_1581536425_f0fb8bba9a activity = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        row(activity, 2).performClick();
        // launch already drained the started services, so the next one started comes from the tap.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost:8000/track.mp3", play.getStringExtra(AudioService.EXTRA_URL));
        assertEquals("Playing: Station jingle", ((TextView) activity.findViewById(R.id.now_playing)).getText().toString());
    }

    @Test
    public void dividersLeaveTheHeaderAloneAndPadTheItemRows()
    {
        Shoutcastradio_1581536425_f0fb8bba9a activity = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlist);
        TypedArray theme = activity.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        int divider = theme.getDrawable(0).getIntrinsicHeight();
        theme.recycle();
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        // Pairs of top and bottom offsets per row: the header gets none, row 1 gets divider plus
        // two paddings on top, and row 2 gets divider plus one padding on top and one padding
        // below; with a 2 px divider and 16 px padding that is 34 and 0, then 18 and 16.
        int[][] expected = {{0, 0}, {divider + padding + padding, 0}, {divider + padding, padding}};
        for (int position = 0; position < 3; position++)
        {
            Rect offsets = new Rect();
            // Asks the first item decoration for its offsets directly, with a fresh State.
            list.getItemDecorationAt(0).getItemOffsets(offsets, row(activity, position), list, new RecyclerView.State());
            assertEquals("top of row " + position, expected[position][0], offsets.top);
            assertEquals("bottom of row " + position, expected[position][1], offsets.bottom);
        }
    }

    @Test
    public void longPressOnTheStreamShowsItsTrackInDialogTwo() throws Exception
    {
        Shoutcastradio_1581536425_f0fb8bba9a activity = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        // The message holds the row's title, two lines from the stream's metadata and the stream
        // URL.
        assertEquals("Radio Costa Rica Live\nLos Ticos\nPura Vida\n" + STREAM, trackInfoOfRow(activity, 1));
        assertEquals("Pura Vida", activity.infoTitle);
        assertTrue(activity.infoRequested);
    }

    /** Looks up a track at url, which fails: the toast shows and dialog 3 is gone. */
    static void assertLookupFails(StationActivity activity, String url) throws InterruptedException
    {
        // Reset so the await below sees only the toast from this lookup.
        ShadowToast.reset();
        activity.startTrackInfoLookup(new AudioItem(url, "Gone", "", "stream"));
        ServiceHost.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getDialogById(3));
    }

    /** A server on localhost that sends audio without ICY metadata. */
    static HttpServer plainServer() throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // Declares and sends exactly 4096 zero bytes as audio/mpeg, with no ICY headers.
            exchange.sendResponseHeaders(200, 4096);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(new byte[4096]);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void failedLookupsShowTheToastAndKeepTheMessage() throws Exception
    {
        Shoutcastradio_1581536425_f0fb8bba9a activity = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        // A missing path gives a status message starting with 404; port 1 on localhost gives a
        // refused connection.
        assertLookupFails(activity, "http://localhost:8000/missing.mp3");
        assertTrue(activity.statusMessage, activity.statusMessage.startsWith("404"));
        assertLookupFails(activity, "http://localhost:1/radio.mp3");
        assertTrue(activity.statusMessage, activity.statusMessage.contains("refused"));
    }

    @Test
    public void aStreamWithoutMetadataShowsTheItemWithBlankTrackFields() throws Exception
    {
        HttpServer server = plainServer();
        try
        {
            Shoutcastradio_1581536425_f0fb8bba9a activity = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
            String url = "http://localhost:" + server.getAddress().getPort() + "/plain.mp3";
            activity.startTrackInfoLookup(new AudioItem(url, "Plain", "", "stream"));
            // With no metadata the dialog shows only the item's title and URL, and the artist
            // stays empty.
            assertEquals("Plain\n" + url, dialogTwoText());
            assertEquals("", activity.infoArtist);
        }
        finally
        {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }
}
