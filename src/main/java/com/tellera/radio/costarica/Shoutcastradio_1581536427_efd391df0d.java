/*
 * Links one station screen to its own playlist manager class and its numbered listener classes on
 * top of StationActivity. Track info arrives in onTrackInfoReceived, which hands three newly built
 * callbacks to deliverTrackInfo. updateInfoDialog passes six stored strings to setTrackInfoText.
 * resetInfoDialog and prepareInfoDialog forward to endTrackInfoLookup and showNowPlaying.
 * Playlists are set and read through static calls on the manager class.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536427_efd391df0d_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536427_efd391df0d extends StationActivity
{
    String trackInfoError;
    /**
     * itemName through itemDescription are handed to setTrackInfoText positionally, in the order
     * declared.
     */
    String itemName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String itemDescription;
    boolean infoDialogShown;

    void onTrackInfoReceived(AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 carry the item, $18 does not; all three are created anew each time.
        deliverTrackInfo(info, new Shoutcastradio_1581536427_efd391df0d$16(this, item),
                         new Shoutcastradio_1581536427_efd391df0d$17(this, item),
                         new Shoutcastradio_1581536427_efd391df0d$18(this));
    }

    void resetInfoDialog()
    {
        endTrackInfoLookup();
    }

    void updateInfoDialog()
    {
        // itemName takes the first slot and itemDescription the last.
        setTrackInfoText(itemName, infoArtist, infoTitle, infoAlbum,
                         infoComment, itemDescription);
    }

    void prepareInfoDialog()
    {
        showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536427_efd391df0d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        // Only a non-null seed overwrites the manager's playlist; either way the value returned is
        // what getCurrentPlaylist gives.
        if (seed != null)
        {
            Shoutcastradio_1581536427_efd391df0d_PlaylistManager.setCurrentPlaylist(seed);
        }
        return Shoutcastradio_1581536427_efd391df0d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // One new $15 per request, bound to this activity and item.
        return new Shoutcastradio_1581536427_efd391df0d$15(this, item);
    }
}
