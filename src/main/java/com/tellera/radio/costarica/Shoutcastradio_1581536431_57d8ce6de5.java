/*
 * Station screen backed by Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager. Its listener
 * classes call its instance methods to route lookup results, fill dialog 2's text, stop the lookup
 * and refresh the now-playing line.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536431_57d8ce6de5 extends StationActivity
{
    String trackErrorMessage;
    String trackItemTitle;
    String trackArtist;
    String trackSong;
    String trackAlbum;
    String trackComment;
    String trackItemInfo;
    boolean trackInfoLoaded;

    void onTrackInfoResult(AudioItem item, TrackInfo2 info)
    {
        // $16 gets a TrackInfo only when info is non-null and has a non-empty stream title. $17
        // and $18 cover the empty-title and null cases on the UI thread.
        deliverTrackInfo(info, new Shoutcastradio_1581536431_57d8ce6de5$16(this, item),
                         new Shoutcastradio_1581536431_57d8ce6de5$17(this, item),
                         new Shoutcastradio_1581536431_57d8ce6de5$18(this));
    }

    void clearTrackInfoRequest()
    {
        // Cancels and clears any running lookup, and does nothing when none is running.
        endTrackInfoLookup();
    }

    void applyTrackInfo()
    {
        setTrackInfoText(trackItemTitle, trackArtist, trackSong, trackAlbum,
                         trackComment, trackItemInfo);
    }

    void refreshTrackInfo()
    {
        showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // onCreate cuts "action.LOAD" off this intent's action to build the prefix of the playlist
        // broadcasts it listens for.
        return Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        if (seed != null)
        {
            Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536431_57d8ce6de5$15(this, item);
    }
}
