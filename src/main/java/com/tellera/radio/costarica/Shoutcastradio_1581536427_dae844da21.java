/*
 * Connects a station screen to its own playlist manager class and to named listener and runnable
 * classes, with StationActivity doing the common work. onTrackInfoReceived passes a listener and
 * two runnables to deliverTrackInfo. refreshDisplay sends six stored strings to setTrackInfoText,
 * and two more static helpers forward to endTrackInfoLookup and showNowPlaying. Each static helper
 * takes the activity as a parameter instead of using this. Playlist storage lives behind static
 * setters and getters on the manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536427_dae844da21_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536427_dae844da21 extends StationActivity
{
    String errorMessage;
    /**
     * From trackInfoTitle through trackInfoUrl, these fields fill setTrackInfoText's six slots in
     * declaration order.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoUrl;
    boolean hasTrackInfo;

    static void onTrackInfoReceived(Shoutcastradio_1581536427_dae844da21 activity, AudioItem item, TrackInfo2 info)
    {
        // AudioItemTrackInfoListener and AudioItemInfoRunnable get the item as well as the
        // activity; ShowTrackInfoErrorRunnable gets only the activity.
        activity.deliverTrackInfo(info, new AudioItemTrackInfoListener(activity, item),
                                  new AudioItemInfoRunnable(activity, item),
                                  new ShowTrackInfoErrorRunnable(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536427_dae844da21 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536427_dae844da21 activity)
    {
        // Title comes first and url last here; reordering the arguments changes which view slot
        // gets which string.
        activity.setTrackInfoText(activity.trackInfoTitle, activity.trackInfoArtist, activity.trackInfoAlbum,
                                  activity.trackInfoGenre, activity.trackInfoComment, activity.trackInfoUrl);
    }

    static void updatePlaybackState(Shoutcastradio_1581536427_dae844da21 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536427_dae844da21_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // The null check means a call with no seed reads only; a given seed is written to the
        // manager and then fetched back through getCurrentPlaylist.
        if (seed != null)
        {
            Shoutcastradio_1581536427_dae844da21_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536427_dae844da21_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Each call gives a new AudioItemTrackListener for this activity and item, not a cached
        // one.
        return new AudioItemTrackListener(this, item);
    }
}
