/*
 * Hooks a station screen to its own playlist manager class and its numbered listener classes, with
 * StationActivity doing the shared work. Four static package-level helpers take the activity as a
 * parameter. onTrackInfoReceived starts delivery with three callbacks. updateTrackInfoViews copies
 * six stored strings into setTrackInfoText, while hideProgress and startProgressUpdates forward to
 * endTrackInfoLookup and showNowPlaying. Playlist reads and writes go through static methods on
 * the manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536428_660abe9978_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536428_660abe9978 extends StationActivity
{
    String errorMessage;
    /**
     * The six strings from stationName to stationGenre are passed to setTrackInfoText in
     * declaration order, so stationName takes the first slot.
     */
    String stationName;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String stationGenre;
    boolean showController;

    static void onTrackInfoReceived(Shoutcastradio_1581536428_660abe9978 activity, AudioItem item, TrackInfo2 info)
    {
        // The two callbacks built with the item come first, and the activity-only one comes last;
        // fresh objects are made on each call.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536428_660abe9978$16(activity, item),
                                  new Shoutcastradio_1581536428_660abe9978$17(activity, item),
                                  new Shoutcastradio_1581536428_660abe9978$18(activity));
    }

    static void hideProgress(Shoutcastradio_1581536428_660abe9978 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void updateTrackInfoViews(Shoutcastradio_1581536428_660abe9978 activity)
    {
        // Here the second slot gets trackTitle and the third gets trackArtist, and trackYear fills
        // the fifth; changing this order moves text between slots.
        activity.setTrackInfoText(activity.stationName, activity.trackTitle, activity.trackArtist, activity.trackAlbum,
                                  activity.trackYear, activity.stationGenre);
    }

    static void startProgressUpdates(Shoutcastradio_1581536428_660abe9978 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536428_660abe9978_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed leaves the manager untouched; any other seed is stored and then read back
        // through getCurrentPlaylist.
        if (seed != null)
        {
            Shoutcastradio_1581536428_660abe9978_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536428_660abe9978_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Returns a new $15 tied to this activity and the given item.
        return new Shoutcastradio_1581536428_660abe9978$15(this, item);
    }
}
