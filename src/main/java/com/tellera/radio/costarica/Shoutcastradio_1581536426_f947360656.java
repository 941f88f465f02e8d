/*
 * Wires this station screen to Shoutcastradio_1581536426_f947360656_PlaylistManager and to
 * StationActivity. Unlike the numbered listener classes, named listener classes carry the track
 * info here. The helpers are instance methods, and each forwards to one base-class call. Playlist
 * access goes through static manager calls, so the current playlist is shared by every instance of
 * this screen.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536426_f947360656_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536426_f947360656 extends StationActivity
{
    String trackInfoError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackLocation;
    boolean trackInfoAvailable;

    void showTrackInfoDialog(AudioItem item, TrackInfo2 info)
    {
        // TrackInfoReceiver and ShowTrackInfoTask are built with this activity and the item, and
        // TrackInfoErrorTask with the activity alone.
        deliverTrackInfo(info, new TrackInfoReceiver(this, item),
                         new ShowTrackInfoTask(this, item),
                         new TrackInfoErrorTask(this));
    }

    void clearTrackInfo()
    {
        endTrackInfoLookup();
    }

    void applyTrackInfoError()
    {
        // Sends the six track strings to setTrackInfoText in field order, trackTitle first and
        // trackLocation last; neither trackInfoError nor trackInfoAvailable is read.
        setTrackInfoText(trackTitle, trackArtist, trackAlbum, trackGenre,
                         trackComment, trackLocation);
    }

    void rememberTrackInfoDialog()
    {
        // Only forwards to showNowPlaying.
        showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // The manager builds the intent from this activity and the filename unchanged.
        return Shoutcastradio_1581536426_f947360656_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed skips the setter and keeps the manager's playlist; otherwise the seed is
        // stored before getCurrentPlaylist is read and returned.
        if (seed != null)
        {
            Shoutcastradio_1581536426_f947360656_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536426_f947360656_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Returns a new TrackResultListener on each call, bound to this activity and the given
        // item.
        return new TrackResultListener(this, item);
    }
}
