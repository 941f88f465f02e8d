/*
 * Ties a station screen to its own playlist manager class and its numbered listener classes,
 * extending StationActivity. onTrackInfoReceived starts track info delivery with three fresh
 * callbacks. refreshDisplay copies six stored strings into setTrackInfoText. resetTrackInfo and
 * updatePlaybackState forward to endTrackInfoLookup and showNowPlaying. The four helpers are
 * static and take the activity as a parameter. Playlist loading and storage go through static
 * calls on the manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536429_1eca3bc314_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536429_1eca3bc314 extends StationActivity
{
    String streamErrorMessage;
    /**
     * setTrackInfoText receives infoItemTitle through infoItemDescription in exactly this order.
     */
    String infoItemTitle;
    String infoArtist;
    String infoTrackTitle;
    String infoAlbum;
    String infoNotes;
    String infoItemDescription;
    boolean showingTrackInfo;

    static void onTrackInfoReceived(Shoutcastradio_1581536429_1eca3bc314 activity, AudioItem item, TrackInfo2 info)
    {
        // The item is passed to $16 and $17 only; $18 is built with the activity alone, and all
        // three are new per call.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536429_1eca3bc314$16(activity, item),
                                  new Shoutcastradio_1581536429_1eca3bc314$17(activity, item),
                                  new Shoutcastradio_1581536429_1eca3bc314$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536429_1eca3bc314 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536429_1eca3bc314 activity)
    {
        // infoTrackTitle sits in the third slot, after infoArtist; reordering these arguments
        // moves text between slots.
        activity.setTrackInfoText(activity.infoItemTitle, activity.infoArtist, activity.infoTrackTitle, activity.infoAlbum,
                                  activity.infoNotes, activity.infoItemDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536429_1eca3bc314 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536429_1eca3bc314_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // Without a seed nothing is written; with one, the manager's playlist is replaced before
        // getCurrentPlaylist is read.
        if (seed != null)
        {
            Shoutcastradio_1581536429_1eca3bc314_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536429_1eca3bc314_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // A new $15 is returned on each call, bound to this activity and item.
        return new Shoutcastradio_1581536429_1eca3bc314$15(this, item);
    }
}
