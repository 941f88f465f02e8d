/*
 * Wires this station screen to Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager and to
 * StationActivity's track-info methods. playlistLoadIntent and managerPlaylist use static manager
 * calls, so the current playlist belongs to that class and is shared by all instances of this
 * screen. newTrackListener, onTrackInfoReceived and refreshDisplay carry track info between
 * listener objects $15 to $18, the fields and the base class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536424_eaf6f81ca9 extends StationActivity
{
    String trackInfoError;
    String itemTitle;
    String trackArtist;
    String trackTitle;
    String trackAlbum;
    String trackDescription;
    String itemUri;
    boolean trackInfoShown;

    static void onTrackInfoReceived(Shoutcastradio_1581536424_eaf6f81ca9 activity, AudioItem item, TrackInfo2 info)
    {
        // Only $16 and $17 are constructed with the item; $18 takes the activity alone.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536424_eaf6f81ca9$16(activity, item),
                                  new Shoutcastradio_1581536424_eaf6f81ca9$17(activity, item),
                                  new Shoutcastradio_1581536424_eaf6f81ca9$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536424_eaf6f81ca9 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536424_eaf6f81ca9 activity)
    {
        // Slots are filled positionally: itemTitle, trackArtist, trackTitle, trackAlbum,
        // trackDescription, itemUri. trackInfoError and trackInfoShown are not passed.
        activity.setTrackInfoText(activity.itemTitle, activity.trackArtist, activity.trackTitle, activity.trackAlbum,
                                  activity.trackDescription, activity.itemUri);
    }

    static void updatePlaybackState(Shoutcastradio_1581536424_eaf6f81ca9 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // Delegates to the manager with this activity as context and the filename unchanged.
        return Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed reads without writing. A non-null seed replaces the manager's current
        // playlist first, and the method returns what getCurrentPlaylist gives afterwards.
        if (seed != null)
        {
            Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536424_eaf6f81ca9$15(this, item);
    }
}
