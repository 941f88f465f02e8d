/*
 * Hooks a station screen to its own playlist manager class and its numbered listener classes, with
 * StationActivity doing the shared work. handleStreamInfo passes three newly made callbacks to
 * deliverTrackInfo. updateTrackDisplay copies six stored strings into setTrackInfoText.
 * hideLoadingState and refreshView forward to endTrackInfoLookup and showNowPlaying. Every helper
 * is static and takes the activity explicitly. Playlists are stored and fetched through static
 * calls on the manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536430_53cfc00d6a extends StationActivity
{
    String streamStatusMessage;
    /**
     * infoItemTitle through infoItemDescription reach setTrackInfoText in this declared order.
     */
    String infoItemTitle;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoExtra;
    String infoItemDescription;
    boolean infoLoaded;

    static void handleStreamInfo(Shoutcastradio_1581536430_53cfc00d6a activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 are built with the activity and the item, $18 with the activity only, each
        // time anew.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536430_53cfc00d6a$16(activity, item),
                                  new Shoutcastradio_1581536430_53cfc00d6a$17(activity, item),
                                  new Shoutcastradio_1581536430_53cfc00d6a$18(activity));
    }

    static void hideLoadingState(Shoutcastradio_1581536430_53cfc00d6a activity)
    {
        activity.endTrackInfoLookup();
    }

    static void updateTrackDisplay(Shoutcastradio_1581536430_53cfc00d6a activity)
    {
        // infoExtra fills the fifth slot, between infoAlbum and infoItemDescription.
        activity.setTrackInfoText(activity.infoItemTitle, activity.infoArtist, activity.infoTitle, activity.infoAlbum,
                                  activity.infoExtra, activity.infoItemDescription);
    }

    static void refreshView(Shoutcastradio_1581536430_53cfc00d6a activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // No seed means no write; a seed is saved to the manager, and getCurrentPlaylist supplies
        // what is returned.
        if (seed != null)
        {
            Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Returns a new $15 per call for this activity and item.
        return new Shoutcastradio_1581536430_53cfc00d6a$15(this, item);
    }
}
