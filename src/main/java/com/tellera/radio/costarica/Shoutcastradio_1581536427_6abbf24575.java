/*
 * Joins one station screen to its own playlist manager class and its numbered listener classes,
 * leaving the common behaviour to StationActivity. Its four package-level static methods take the
 * activity as an explicit argument, so code holding only an activity reference can drive it.
 * onTrackInfoReceived starts delivery with three callbacks, and refreshDisplay copies six stored
 * strings into setTrackInfoText. The other two forward to endTrackInfoLookup and showNowPlaying.
 * Playlist state is written and read through static calls on the manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536427_6abbf24575_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536427_6abbf24575 extends StationActivity
{
    String trackError;
    /**
     * refreshDisplay reads these six strings, from infoName through infoDescription, and passes
     * them by position in declaration order.
     */
    String infoName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoDescription;
    boolean infoReady;

    static void onTrackInfoReceived(Shoutcastradio_1581536427_6abbf24575 activity, AudioItem item, TrackInfo2 info)
    {
        // Argument order matters: $16 and $17 are built with the activity and the item, $18 with
        // the activity alone, and each call makes fresh objects.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536427_6abbf24575$16(activity, item),
                                  new Shoutcastradio_1581536427_6abbf24575$17(activity, item),
                                  new Shoutcastradio_1581536427_6abbf24575$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536427_6abbf24575 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536427_6abbf24575 activity)
    {
        // Slot order is infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoDescription;
        // a field still null at this point is passed on as null.
        activity.setTrackInfoText(activity.infoName, activity.infoArtist, activity.infoTitle, activity.infoAlbum,
                                  activity.infoComment, activity.infoDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536427_6abbf24575 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536427_6abbf24575_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // With a null seed nothing is stored, and the call returns whatever getCurrentPlaylist
        // yields; otherwise seed replaces the manager's playlist before it is read back.
        if (seed != null)
        {
            Shoutcastradio_1581536427_6abbf24575_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536427_6abbf24575_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // A new $15 per call, holding this activity and the item it was asked for.
        return new Shoutcastradio_1581536427_6abbf24575$15(this, item);
    }
}
