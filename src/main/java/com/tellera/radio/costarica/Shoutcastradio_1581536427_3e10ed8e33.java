/*
 * Ties one station screen to its own playlist manager class and its own listener classes, while
 * StationActivity does the shared work. Track info comes in through onTrackInfo, which passes
 * three fresh callbacks to deliverTrackInfo. addTrackInfoNotification later hands six stored
 * strings to setTrackInfoText in a fixed order. Playlist calls go to static methods on the manager
 * class, so the playlist is read back from there rather than kept on the activity.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536427_3e10ed8e33 extends StationActivity
{
    String trackErrorMessage;
    /**
     * These six strings, from here through trackInfoUrl, reach setTrackInfoText by position in
     * this same order, so swapping two arguments there swaps what each slot shows.
     */
    String trackInfoName;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoNotes;
    String trackInfoUrl;
    boolean trackInfoReady;

    void onTrackInfo(AudioItem item, TrackInfo2 info)
    {
        // The first two callbacks get the activity and the item, the third gets only the activity;
        // new instances are built per call, so no two lookups share one.
        deliverTrackInfo(info, new TrackInfoReadyListener(this, item),
                         new TrackInfoReadyRunnable(this, item),
                         new TrackInfoFailedRunnable(this));
    }

    void removeErrorNotification()
    {
        endTrackInfoLookup();
    }

    void addTrackInfoNotification()
    {
        setTrackInfoText(trackInfoName, trackInfoArtist, trackInfoTitle,
                         trackInfoAlbum, trackInfoNotes, trackInfoUrl);
    }

    void loadAlbumArt()
    {
        showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed skips the store and only reads back what the manager already holds; a
        // non-null seed is stored first, and the result still comes from the getter, not from
        // seed.
        if (seed != null)
        {
            Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.setLastPlaylist(seed);
        }
        return Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.getLastPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Builds a new listener on every call, bound to this activity and the given item.
        return new TrackDownloadListener(this, item);
    }
}
