/*
 * Station screen whose playlist lives in Shoutcastradio_1581536431_2b2498455f_PlaylistManager and
 * whose track-info lookups report to its own listener classes. StationActivity calls the three
 * overrides, and the static helpers give those listener classes access to StationActivity's
 * lookup, dialog-text and now-playing methods.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536431_2b2498455f_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536431_2b2498455f extends StationActivity
{
    String trackInfoMessage;
    String dialogName;
    String dialogArtist;
    String dialogTitle;
    String dialogAlbum;
    String dialogComment;
    String dialogLocation;
    boolean trackInfoReady;

    /**
     * deliverTrackInfo posts $18 to the UI thread when info is null and posts $17 when its stream
     * title is empty. Otherwise it calls $16 directly, on the current thread, with a TrackInfo
     * split from that title.
     */
    static void onTrackInfoReceived(Shoutcastradio_1581536431_2b2498455f activity, AudioItem item, TrackInfo2 info)
    {
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536431_2b2498455f$16(activity, item),
                                  new Shoutcastradio_1581536431_2b2498455f$17(activity, item),
                                  new Shoutcastradio_1581536431_2b2498455f$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536431_2b2498455f activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536431_2b2498455f activity)
    {
        // Non-empty fields are joined by newlines in this order, so dialogName "A", dialogArtist
        // null and dialogTitle "B" make the dialog text "A\nB".
        activity.setTrackInfoText(activity.dialogName, activity.dialogArtist, activity.dialogTitle, activity.dialogAlbum,
                                  activity.dialogComment, activity.dialogLocation);
    }

    static void updatePlaybackState(Shoutcastradio_1581536431_2b2498455f activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536431_2b2498455f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        if (seed != null)
        {
            Shoutcastradio_1581536431_2b2498455f_PlaylistManager.setLoadedPlaylist(seed);
        }
        // A null seed, which the playlist receiver passes, only reads the manager's playlist.
        return Shoutcastradio_1581536431_2b2498455f_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536431_2b2498455f$15(this, item);
    }
}
