/*
 * Joins this station screen to its own manager class,
 * Shoutcastradio_1581536424_781b431b7e_PlaylistManager, and to StationActivity's track-info steps.
 * Playlist loading and the current playlist go through static calls on that class, so all
 * instances of this screen share one playlist. Track info reaches the fields through listener
 * objects $15 to $18, and refreshDisplay passes those fields to setTrackInfoText.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536424_781b431b7e_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536424_781b431b7e extends StationActivity
{
    String trackInfoMessage;
    String infoItemName;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoItemDetail;
    boolean infoDialogShown;

    static void onTrackInfoReceived(Shoutcastradio_1581536424_781b431b7e activity, AudioItem item, TrackInfo2 info)
    {
        // The first two listener objects are given the item along with the activity; $18 is given
        // the activity only.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536424_781b431b7e$16(activity, item),
                                  new Shoutcastradio_1581536424_781b431b7e$17(activity, item),
                                  new Shoutcastradio_1581536424_781b431b7e$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536424_781b431b7e activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536424_781b431b7e activity)
    {
        // The six strings are passed positionally, starting with infoItemName and ending with
        // infoItemDetail; trackInfoMessage and infoDialogShown are not read here.
        activity.setTrackInfoText(activity.infoItemName, activity.infoTitle, activity.infoArtist, activity.infoAlbum,
                                  activity.infoComment, activity.infoItemDetail);
    }

    static void updatePlaybackState(Shoutcastradio_1581536424_781b431b7e activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // Hands intent creation to the manager, passing this activity and the filename unchanged.
        return Shoutcastradio_1581536424_781b431b7e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // With a null seed the setter is skipped, so the manager's playlist is left untouched. A
        // non-null seed is stored first. The result is whatever getCurrentPlaylist returns after
        // that step.
        if (seed != null)
        {
            Shoutcastradio_1581536424_781b431b7e_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536424_781b431b7e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536424_781b431b7e$15(this, item);
    }
}
