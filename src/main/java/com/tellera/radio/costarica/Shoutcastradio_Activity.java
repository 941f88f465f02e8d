/*
 * Station screen using StationActivity's default PlaylistManager handling. It adds its own
 * track-info listener classes and static helpers that let them route results, build dialog 2's
 * text, stop the lookup and refresh the now-playing line.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_Activity extends StationActivity
{
    String failedTrackUrl;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean trackInfoAvailable;

    static void onTrackInfoReceived(Shoutcastradio_Activity activity, AudioItem item, TrackInfo2 info)
    {
        // A null info runs $18 on the UI thread, and an empty stream title runs $17.
        activity.deliverTrackInfo(info, new Shoutcastradio_Activity$16(activity, item),
                                  new Shoutcastradio_Activity$17(activity, item),
                                  new Shoutcastradio_Activity$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_Activity activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_Activity activity)
    {
        // Fields go to dialog 2 in this order, with empty ones skipped, and failedTrackUrl is not
        // one of them.
        activity.setTrackInfoText(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre,
                                  activity.trackComment, activity.trackUrl);
    }

    static void updatePlaybackState(Shoutcastradio_Activity activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_Activity$15(this, item);
    }
}
