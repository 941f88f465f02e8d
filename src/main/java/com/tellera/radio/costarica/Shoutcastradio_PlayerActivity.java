/*
 * Station screen using StationActivity's default PlaylistManager handling. It has named listener
 * classes for its track-info lookups and static helpers through which they reach StationActivity's
 * result routing, dialog text, lookup cancelling and now-playing line.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_PlayerActivity extends StationActivity
{
    String streamError;
    String infoName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoUrl;
    boolean trackInfoLoaded;

    static void applyStreamInfo(Shoutcastradio_PlayerActivity activity, AudioItem item, TrackInfo2 info)
    {
        // TrackInfoDisplayListener gets a TrackInfo for a non-empty stream title.
        // ShowTrackInfoRunnable runs for an empty title and TrackInfoErrorRunnable for a null
        // info, both on the UI thread.
        activity.deliverTrackInfo(info, new TrackInfoDisplayListener(activity, item),
                                  new ShowTrackInfoRunnable(activity, item),
                                  new TrackInfoErrorRunnable(activity));
    }

    static void clearTrackInfo(Shoutcastradio_PlayerActivity activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshTrackViews(Shoutcastradio_PlayerActivity activity)
    {
        activity.setTrackInfoText(activity.infoName, activity.infoArtist, activity.infoTitle, activity.infoAlbum,
                                  activity.infoComment, activity.infoUrl);
    }

    static void resetPlaybackState(Shoutcastradio_PlayerActivity activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new StreamTrackListener(this, item);
    }
}
