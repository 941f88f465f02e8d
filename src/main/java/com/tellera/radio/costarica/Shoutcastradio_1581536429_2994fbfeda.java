/*
 * Connects a station screen to its own playlist manager class and its numbered listener classes on
 * top of StationActivity. onTrackInfoReceived gives deliverTrackInfo three newly built callbacks.
 * refreshDisplay passes six stored strings to setTrackInfoText. resetTrackInfo and
 * updatePlaybackState forward to endTrackInfoLookup and showNowPlaying. Each helper is static and
 * takes the activity explicitly. Playlist state is written and read through static methods on the
 * manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536429_2994fbfeda_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536429_2994fbfeda extends StationActivity
{
    String errorMessage;
    /**
     * itemTitle through itemDescription map in declared order onto setTrackInfoText's six
     * parameters.
     */
    String itemTitle;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackDetails;
    String itemDescription;
    boolean showTrackInfo;

    static void onTrackInfoReceived(Shoutcastradio_1581536429_2994fbfeda activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 receive the activity and the item, $18 only the activity; none is reused
        // between calls.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536429_2994fbfeda$16(activity, item),
                                  new Shoutcastradio_1581536429_2994fbfeda$17(activity, item),
                                  new Shoutcastradio_1581536429_2994fbfeda$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536429_2994fbfeda activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536429_2994fbfeda activity)
    {
        // Here trackTitle is second and trackArtist third, with trackDetails in the fifth slot.
        activity.setTrackInfoText(activity.itemTitle, activity.trackTitle, activity.trackArtist, activity.trackAlbum,
                                  activity.trackDetails, activity.itemDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536429_2994fbfeda activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536429_2994fbfeda_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed makes this a pure read; a non-null seed is stored, then the manager's getter
        // supplies the return value.
        if (seed != null)
        {
            Shoutcastradio_1581536429_2994fbfeda_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536429_2994fbfeda_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Returns a fresh $15 per call for this activity and item.
        return new Shoutcastradio_1581536429_2994fbfeda$15(this, item);
    }
}
