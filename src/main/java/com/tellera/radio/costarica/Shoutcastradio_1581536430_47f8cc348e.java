/*
 * Attaches a station screen to its own playlist manager class and its numbered listener classes,
 * extending StationActivity. onTrackInfoReceived hands three fresh callbacks to deliverTrackInfo.
 * refreshDisplay sends six stored strings to setTrackInfoText. resetTrackInfo and
 * updatePlaybackState forward to endTrackInfoLookup and showNowPlaying. The four helpers are
 * static and take the activity as their first argument. Playlist storage and load intents come
 * from static methods on the manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536430_47f8cc348e_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536430_47f8cc348e extends StationActivity
{
    String streamWarning;
    /**
     * From trackInfoStation to trackInfoUrl, these strings fill setTrackInfoText's slots in
     * declared order.
     */
    String trackInfoStation;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoComment;
    String trackInfoUrl;
    boolean trackInfoShown;

    static void onTrackInfoReceived(Shoutcastradio_1581536430_47f8cc348e activity, AudioItem item, TrackInfo2 info)
    {
        // Only $16 and $17 are given the item; each call creates all three callbacks anew.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536430_47f8cc348e$16(activity, item),
                                  new Shoutcastradio_1581536430_47f8cc348e$17(activity, item),
                                  new Shoutcastradio_1581536430_47f8cc348e$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536430_47f8cc348e activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536430_47f8cc348e activity)
    {
        // trackInfoStation goes first and trackInfoUrl last; a field still null here is passed on
        // as null.
        activity.setTrackInfoText(activity.trackInfoStation, activity.trackInfoArtist, activity.trackInfoTitle,
                                  activity.trackInfoAlbum, activity.trackInfoComment, activity.trackInfoUrl);
    }

    static void updatePlaybackState(Shoutcastradio_1581536430_47f8cc348e activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536430_47f8cc348e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed leaves the manager's playlist as it is; any other seed replaces it, and the
        // result is read back through getCurrentPlaylist.
        if (seed != null)
        {
            Shoutcastradio_1581536430_47f8cc348e_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536430_47f8cc348e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // One new $15 per call, bound to this activity and the given item.
        return new Shoutcastradio_1581536430_47f8cc348e$15(this, item);
    }
}
