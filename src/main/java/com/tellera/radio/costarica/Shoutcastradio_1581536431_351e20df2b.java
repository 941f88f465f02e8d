/*
 * Station screen backed by Shoutcastradio_1581536431_351e20df2b_PlaylistManager, whose track-info
 * lookups end in its own listener classes. handleStreamInfo routes a lookup result,
 * updateTrackFields turns the six info fields into dialog 2's text, and resetTrackInfo and
 * updateNowPlaying reach StationActivity's lookup and now-playing methods.
 */
package com.tellera.radio.costarica;

import android.content.Intent;

/**
 * A station screen. Its PlaylistManager is Shoutcastradio_1581536431_351e20df2b_PlaylistManager;
 * its own listener classes put its track info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536431_351e20df2b extends StationActivity
{
    String errorMessage;
    String stationName;
    String title;
    String artist;
    String album;
    String description;
    String url;
    boolean trackInfoReady;

    /**
     * A null info runs $18 and an empty stream title runs $17, both via runOnUiThread. Any other
     * title goes straight to $16 as a TrackInfo, split at the first " - " into artist and title.
     */
    static void handleStreamInfo(Shoutcastradio_1581536431_351e20df2b activity, AudioItem item, TrackInfo2 info)
    {
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536431_351e20df2b$16(activity, item),
                                  new Shoutcastradio_1581536431_351e20df2b$17(activity, item),
                                  new Shoutcastradio_1581536431_351e20df2b$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536431_351e20df2b activity)
    {
        activity.endTrackInfoLookup();
    }

    static void updateTrackFields(Shoutcastradio_1581536431_351e20df2b activity)
    {
        activity.setTrackInfoText(activity.stationName, activity.title, activity.artist, activity.album, activity.description,
                                  activity.url);
    }

    static void updateNowPlaying(Shoutcastradio_1581536431_351e20df2b activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Intent playlistLoadIntent(String filename)
    {
        return Shoutcastradio_1581536431_351e20df2b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist(Playlist seed)
    {
        if (seed != null)
        {
            // expandPlaylist passes a seed whose id is the screen's class name, while the
            // receiver's reload passes null and only reads.
            Shoutcastradio_1581536431_351e20df2b_PlaylistManager.setSharedPlaylist(seed);
        }
        return Shoutcastradio_1581536431_351e20df2b_PlaylistManager.getSharedPlaylist();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536431_351e20df2b$15(this, item);
    }
}
