package com.tellera.radio.costarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StationScreenTest
{
    static <T extends StationActivity> T launch(Class<T> station)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), station.getName());
        ServiceHost.bindable(AudioCacheService.class);
        ActivityController<T> controller = Robolectric.buildActivity(station, intent).setup();
        ServiceHost.deliverAll();
        controller.get().findViewById(R.id.playlist).measure(800, 1200);
        controller.get().findViewById(R.id.playlist).layout(0, 0, 800, 1200);
        return controller.get();
    }

    static String rowText(StationActivity activity, int row)
    {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlist);
        View view = list.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listsThePlaylistExpandedFromTheArraysThenFromTheSavedFile()
    {
        Shoutcastradio_1581536425_f0fb8bba9a first = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        assertEquals("Costa Rica Radio", rowText(first, 0));
        assertEquals("Radio Costa Rica Live", rowText(first, 1));
        assertEquals("Station jingle", rowText(first, 2));
        File saved = new File(first.getFilesDir(), first.playlistFilename());
        assertTrue(saved.exists());

        PlaylistManager.setCurrentPlaylist(null);
        Shoutcastradio_1581536425_f0fb8bba9a second = launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(second));
        assertEquals("Station jingle", rowText(second, 2));
    }
}
