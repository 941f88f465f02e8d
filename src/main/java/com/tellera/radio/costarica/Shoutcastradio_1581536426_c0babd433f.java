/*
 * Connects this station screen to Shoutcastradio_1581536426_c0babd433f_PlaylistManager and to
 * StationActivity's track-info steps. Playlist loading and the current playlist go through static
 * manager calls, so one playlist is shared by all instances of this screen. newTrackListener,
 * onTrackInfoReceived and refreshDisplay pass track info between listener objects $15 to $18, the
 * info fields and the base-class methods.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536426_c0babd433f_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536426_c0babd433f extends StationActivity
{
    String lastErrorMessage;
    String infoStationName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoUrl;
    boolean trackInfoShown;

    static void onTrackInfoReceived(Shoutcastradio_1581536426_c0babd433f activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 are given the activity and the item; $18 is given the activity only.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536426_c0babd433f$16(activity, item),
                                  new Shoutcastradio_1581536426_c0babd433f$17(activity, item),
                                  new Shoutcastradio_1581536426_c0babd433f$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536426_c0babd433f activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536426_c0babd433f activity)
    {
        // Passes the fields positionally, infoStationName first and infoUrl last; lastErrorMessage
        // and trackInfoShown are not read.
        activity.setTrackInfoText(activity.infoStationName, activity.infoArtist, activity.infoTitle, activity.infoAlbum,
                                  activity.infoComment, activity.infoUrl);
    }

    static void updatePlaybackState(Shoutcastradio_1581536426_c0babd433f activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // Delegates intent building to the manager, passing this activity and the filename as
        // received.
        return Shoutcastradio_1581536426_c0babd433f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed leaves the manager's playlist unchanged. A non-null seed is written first,
        // then the method returns what getCurrentPlaylist reports.
        if (seed != null)
        {
            Shoutcastradio_1581536426_c0babd433f_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536426_c0babd433f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536426_c0babd433f$15(this, item);
    }
}
