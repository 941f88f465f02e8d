/*
 * Links a station screen to its numbered listener classes and keeps StationActivity's
 * playlistLoadIntent and managerPlaylist, since neither is overridden. onTrackInfoReceived passes
 * three new callbacks to deliverTrackInfo. refreshDisplay hands six stored strings to
 * setTrackInfoText. The other two static helpers forward to endTrackInfoLookup and showNowPlaying,
 * each taking the activity as a parameter.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536429_2e0267221f extends StationActivity
{
    String lastErrorMessage;
    /**
     * trackTitle through trackDescription are passed to setTrackInfoText by position, in this
     * order.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    boolean trackInfoReady;

    static void onTrackInfoReceived(Shoutcastradio_1581536429_2e0267221f activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 carry the item, and $18 carries the activity only; all three are made fresh.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536429_2e0267221f$16(activity, item),
                                  new Shoutcastradio_1581536429_2e0267221f$17(activity, item),
                                  new Shoutcastradio_1581536429_2e0267221f$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536429_2e0267221f activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536429_2e0267221f activity)
    {
        // trackTitle takes slot one, trackGenre slot four and trackDescription slot six.
        activity.setTrackInfoText(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre,
                                  activity.trackComment, activity.trackDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536429_2e0267221f activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Each call builds a new $15 tied to this activity and item.
        return new Shoutcastradio_1581536429_2e0267221f$15(this, item);
    }
}
