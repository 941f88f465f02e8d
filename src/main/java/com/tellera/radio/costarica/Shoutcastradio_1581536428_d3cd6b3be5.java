/*
 * Links a station screen to its own playlist manager class and its numbered listener classes, with
 * StationActivity doing the shared work. onTrackInfoReceived passes three fresh callbacks to
 * deliverTrackInfo. refreshDisplay sends six stored strings to setTrackInfoText. resetTrackInfo
 * and updatePlaybackState forward to endTrackInfoLookup and showNowPlaying. The helpers are static
 * and take the activity explicitly. Playlist state goes through static methods on the manager
 * class, which here are named setSharedPlaylist and getSharedPlaylist.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536428_d3cd6b3be5_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536428_d3cd6b3be5 extends StationActivity
{
    String lastErrorMessage;
    /**
     * infoItemTitle through infoItemDescription are passed to setTrackInfoText by position,
     * following this declaration order.
     */
    String infoItemTitle;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoItemDescription;
    boolean showingTrackInfo;

    static void onTrackInfoReceived(Shoutcastradio_1581536428_d3cd6b3be5 activity, AudioItem item, TrackInfo2 info)
    {
        // Callback order is item-bound $16, item-bound $17, then activity-only $18, each built
        // anew.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536428_d3cd6b3be5$16(activity, item),
                                  new Shoutcastradio_1581536428_d3cd6b3be5$17(activity, item),
                                  new Shoutcastradio_1581536428_d3cd6b3be5$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536428_d3cd6b3be5 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536428_d3cd6b3be5 activity)
    {
        // infoItemTitle is first and infoItemDescription last; swapping arguments swaps the
        // displayed slots.
        activity.setTrackInfoText(activity.infoItemTitle, activity.infoArtist, activity.infoTitle, activity.infoAlbum,
                                  activity.infoComment, activity.infoItemDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536428_d3cd6b3be5 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536428_d3cd6b3be5_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed is not stored and the call only reads; otherwise seed goes to
        // setSharedPlaylist and the result comes from getSharedPlaylist.
        if (seed != null)
        {
            Shoutcastradio_1581536428_d3cd6b3be5_PlaylistManager.setSharedPlaylist(seed);
        }
        return Shoutcastradio_1581536428_d3cd6b3be5_PlaylistManager.getSharedPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // One new $15 per call, holding this activity and the item.
        return new Shoutcastradio_1581536428_d3cd6b3be5$15(this, item);
    }
}
