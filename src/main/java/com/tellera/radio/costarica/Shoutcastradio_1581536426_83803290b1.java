/*
 * Links this station screen to Shoutcastradio_1581536426_83803290b1_PlaylistManager for playlist
 * loading and the current playlist, and to StationActivity for track info. All manager access is
 * through static calls, so the playlist is held by that class and shared across every instance of
 * this screen. Listener objects $15 to $18 carry track info into the trackInfo fields.
 * refreshDisplay then hands those fields to setTrackInfoText.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536426_83803290b1_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536426_83803290b1 extends StationActivity
{
    String trackInfoError;
    String trackInfoItemTitle;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoComment;
    String trackInfoItemDescription;
    boolean trackInfoReady;

    static void onTrackInfoReceived(Shoutcastradio_1581536426_83803290b1 activity, AudioItem item, TrackInfo2 info)
    {
        // The item is passed to $16 and $17 but not to $18, which gets only the activity.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536426_83803290b1$16(activity, item),
                                  new Shoutcastradio_1581536426_83803290b1$17(activity, item),
                                  new Shoutcastradio_1581536426_83803290b1$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536426_83803290b1 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536426_83803290b1 activity)
    {
        // Arguments are positional, from trackInfoItemTitle to trackInfoItemDescription;
        // trackInfoError and trackInfoReady are not passed.
        activity.setTrackInfoText(activity.trackInfoItemTitle, activity.trackInfoArtist, activity.trackInfoTitle,
                                  activity.trackInfoAlbum, activity.trackInfoComment, activity.trackInfoItemDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536426_83803290b1 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // The manager builds the intent, with this activity as context and the filename unchanged.
        return Shoutcastradio_1581536426_83803290b1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // Skipping the setter on a null seed lets a caller read the manager's playlist without
        // replacing it. A non-null seed is stored before the read, and the method returns
        // getCurrentPlaylist's result.
        if (seed != null)
        {
            Shoutcastradio_1581536426_83803290b1_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536426_83803290b1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536426_83803290b1$15(this, item);
    }
}
