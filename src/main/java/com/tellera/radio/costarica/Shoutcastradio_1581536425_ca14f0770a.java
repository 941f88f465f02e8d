/*
 * Binds this station screen to Shoutcastradio_1581536425_ca14f0770a_PlaylistManager and to
 * StationActivity's track-info methods. Here the helpers are instance methods rather than static
 * ones, and each forwards to a single base-class call. Playlist access goes through the manager's
 * static setPlaylist and getPlaylist, so the playlist is shared by every instance of this screen.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536425_ca14f0770a_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536425_ca14f0770a extends StationActivity
{
    String streamErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoSong;
    String infoAlbum;
    String infoComment;
    String infoDescription;
    boolean trackInfoShown;

    void handleStreamInfo(AudioItem item, TrackInfo2 info)
    {
        // Builds the listener objects from this activity; $16 and $17 also get the item, $18 does
        // not.
        deliverTrackInfo(info, new Shoutcastradio_1581536425_ca14f0770a$16(this, item),
                         new Shoutcastradio_1581536425_ca14f0770a$17(this, item),
                         new Shoutcastradio_1581536425_ca14f0770a$18(this));
    }

    void stopTrackInfoLookup()
    {
        endTrackInfoLookup();
    }

    void updateTrackInfoFields()
    {
        // The six info strings are passed by position, infoTitle first and infoDescription last;
        // streamErrorMessage and trackInfoShown are left out.
        setTrackInfoText(infoTitle, infoArtist, infoSong, infoAlbum,
                         infoComment, infoDescription);
    }

    void prepareTrackInfoDialog()
    {
        // Only forwards to showNowPlaying; nothing else is done here.
        showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        // Intent creation is delegated to the manager with this activity and the unchanged
        // filename.
        return Shoutcastradio_1581536425_ca14f0770a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // A null seed skips setPlaylist, so the manager's playlist is kept. Otherwise the seed is
        // stored first, and the method returns what getPlaylist reports.
        if (seed != null)
        {
            Shoutcastradio_1581536425_ca14f0770a_PlaylistManager.setPlaylist(seed);
        }
        return Shoutcastradio_1581536425_ca14f0770a_PlaylistManager.getPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536425_ca14f0770a$15(this, item);
    }
}
