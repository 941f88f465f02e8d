/*
 * Joins a station screen to its own playlist manager class and its numbered listener classes on
 * top of StationActivity. applyStreamInfo hands three fresh callbacks to deliverTrackInfo.
 * updateTrackViews passes six stored strings to setTrackInfoText. resetTrackInfo and
 * updatePlaybackState forward to endTrackInfoLookup and showNowPlaying. All four helpers are
 * static and take the activity as their first argument. Playlist storage goes through static set
 * and get calls on the manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536428_9dc329ce46_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536428_9dc329ce46 extends StationActivity
{
    String lastStreamMessage;
    /**
     * updateTrackViews passes infoTitle through infoUrl to setTrackInfoText in exactly this
     * declared order.
     */
    String infoTitle;
    String infoArtist;
    String infoSong;
    String infoAlbum;
    String infoComment;
    String infoUrl;
    boolean trackInfoShown;

    static void applyStreamInfo(Shoutcastradio_1581536428_9dc329ce46 activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 are given the activity and the item, $18 only the activity; a new set is
        // built per call.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536428_9dc329ce46$16(activity, item),
                                  new Shoutcastradio_1581536428_9dc329ce46$17(activity, item),
                                  new Shoutcastradio_1581536428_9dc329ce46$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536428_9dc329ce46 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void updateTrackViews(Shoutcastradio_1581536428_9dc329ce46 activity)
    {
        // infoSong fills the third slot, between infoArtist and infoAlbum; moving an argument
        // moves its text to another slot.
        activity.setTrackInfoText(activity.infoTitle, activity.infoArtist, activity.infoSong, activity.infoAlbum,
                                  activity.infoComment, activity.infoUrl);
    }

    static void updatePlaybackState(Shoutcastradio_1581536428_9dc329ce46 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed means read only; a non-null seed replaces the manager's playlist, and the
        // return value comes from getCurrentPlaylist.
        if (seed != null)
        {
            Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // A fresh $15 per call, bound to this activity and item.
        return new Shoutcastradio_1581536428_9dc329ce46$15(this, item);
    }
}
