/*
 * Station screen backed by Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager, whose track-info
 * lookups report to its own listener classes, which use the static helpers to reach
 * StationActivity.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536432_b0eeedbef8 extends StationActivity
{
    String trackError;
    String stationName;
    String trackArtist;
    String trackTitle;
    String trackAlbum;
    String trackDetails;
    String stationUrl;
    boolean trackInfoLoaded;

    static void onTrackInfoReceived(Shoutcastradio_1581536432_b0eeedbef8 activity, AudioItem item, TrackInfo2 info)
    {
        // A null info means the lookup failed and runs $18, and an empty stream title runs $17. A
        // title such as "A - B" reaches $16 as artist "A" and title "B".
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536432_b0eeedbef8$16(activity, item),
                                  new Shoutcastradio_1581536432_b0eeedbef8$17(activity, item),
                                  new Shoutcastradio_1581536432_b0eeedbef8$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536432_b0eeedbef8 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536432_b0eeedbef8 activity)
    {
        // Argument order is line order in dialog 2, and trackError is not among the fields.
        activity.setTrackInfoText(activity.stationName, activity.trackArtist, activity.trackTitle, activity.trackAlbum,
                                  activity.trackDetails, activity.stationUrl);
    }

    static void updatePlaybackState(Shoutcastradio_1581536432_b0eeedbef8 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // onCreate takes the broadcast prefix from this intent's action, and expandPlaylist sends
        // its EXPAND request to this intent's component.
        return Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        if (seed != null)
        {
            // expandPlaylist's seed, titled with R.string.playlist_title, is stored here before
            // the EXPAND request goes out.
            Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536432_b0eeedbef8$15(this, item);
    }
}
