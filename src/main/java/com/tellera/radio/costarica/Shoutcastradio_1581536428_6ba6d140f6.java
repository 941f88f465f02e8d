/*
 * Attaches a station screen to its own playlist manager class and its numbered listener classes,
 * extending StationActivity. Track info reaches deliverTrackInfo through onTrackInfoReceived with
 * three newly made callbacks. refreshDisplay forwards six detail strings to setTrackInfoText.
 * resetState and showDetails forward to endTrackInfoLookup and showNowPlaying. Each helper is
 * static and takes the activity explicitly. Loading and storing playlists are handed to static
 * methods on the manager class, whose load method here is buildLoadIntent.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536428_6ba6d140f6_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536428_6ba6d140f6 extends StationActivity
{
    String trackInfoError;
    /**
     * From detailItemTitle to detailDescription, these strings map in order onto
     * setTrackInfoText's six parameters.
     */
    String detailItemTitle;
    String detailArtist;
    String detailTrackTitle;
    String detailAlbum;
    String detailNotes;
    String detailDescription;
    boolean detailsVisible;

    static void onTrackInfoReceived(Shoutcastradio_1581536428_6ba6d140f6 activity, AudioItem item, TrackInfo2 info)
    {
        // The item goes only to $16 and $17; $18 receives the activity alone.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536428_6ba6d140f6$16(activity, item),
                                  new Shoutcastradio_1581536428_6ba6d140f6$17(activity, item),
                                  new Shoutcastradio_1581536428_6ba6d140f6$18(activity));
    }

    static void resetState(Shoutcastradio_1581536428_6ba6d140f6 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536428_6ba6d140f6 activity)
    {
        // Order is item title, artist, track title, album, notes, description; a null field
        // reaches setTrackInfoText as null.
        activity.setTrackInfoText(activity.detailItemTitle, activity.detailArtist, activity.detailTrackTitle,
                                  activity.detailAlbum, activity.detailNotes, activity.detailDescription);
    }

    static void showDetails(Shoutcastradio_1581536428_6ba6d140f6 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // This manager's intent factory is called buildLoadIntent, not createLoadIntent, so a
        // rename must follow the manager class.
        return Shoutcastradio_1581536428_6ba6d140f6_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // With no seed the call is a plain read; a seed is saved to the manager first and the
        // getter's result is returned.
        if (seed != null)
        {
            Shoutcastradio_1581536428_6ba6d140f6_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536428_6ba6d140f6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Every call creates its own $15 for this activity and item.
        return new Shoutcastradio_1581536428_6ba6d140f6$15(this, item);
    }
}
