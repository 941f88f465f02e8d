/*
 * Station screen backed by Shoutcastradio_1581536431_7b05894b12_PlaylistManager, with its
 * track-info lookups reporting to its own listener classes. The static helpers hand those classes
 * StationActivity's result routing, dialog-text building, lookup cancelling and now-playing
 * refresh.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536431_7b05894b12_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536431_7b05894b12 extends StationActivity
{
    String trackError;
    String infoItemTitle;
    String infoArtist;
    String infoTrackTitle;
    String infoAlbum;
    String infoComment;
    String infoItemDescription;
    boolean trackInfoShown;

    static void onTrackInfoReceived(Shoutcastradio_1581536431_7b05894b12 activity, AudioItem item, TrackInfo2 info)
    {
        // Which of the three runs depends on info: null runs $18, an empty stream title runs $17,
        // and any other title calls $16 with a TrackInfo.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536431_7b05894b12$16(activity, item),
                                  new Shoutcastradio_1581536431_7b05894b12$17(activity, item),
                                  new Shoutcastradio_1581536431_7b05894b12$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536431_7b05894b12 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536431_7b05894b12 activity)
    {
        // Null or empty fields are skipped, so with infoArtist empty and the rest set, dialog 2
        // shows five lines.
        activity.setTrackInfoText(activity.infoItemTitle, activity.infoArtist, activity.infoTrackTitle, activity.infoAlbum,
                                  activity.infoComment, activity.infoItemDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536431_7b05894b12 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536431_7b05894b12_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        if (seed != null)
        {
            Shoutcastradio_1581536431_7b05894b12_PlaylistManager.setLoadedPlaylist(seed);
        }
        return Shoutcastradio_1581536431_7b05894b12_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // startTrackInfoLookup cancels any earlier lookup and shows dialog 3 before passing this
        // listener to a Downloader on item.url.
        return new Shoutcastradio_1581536431_7b05894b12$15(this, item);
    }
}
