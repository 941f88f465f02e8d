/*
 * Station screen that keeps StationActivity's default playlist handling, using PlaylistManager's
 * load intent and current playlist. It supplies only its listener classes and the static helpers
 * they use to route lookup results, fill dialog 2's text, stop the lookup and refresh the
 * now-playing line.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536431_bc1718abe0 extends StationActivity
{
    String errorMessage;
    String infoItemTitle;
    String infoTrackTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoDescription;
    boolean infoReady;

    static void onTrackInfoReceived(Shoutcastradio_1581536431_bc1718abe0 activity, AudioItem item, TrackInfo2 info)
    {
        // $16 is called directly with a TrackInfo for a non-empty stream title. $17 and $18 are
        // posted to the UI thread for an empty title and a null info.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536431_bc1718abe0$16(activity, item),
                                  new Shoutcastradio_1581536431_bc1718abe0$17(activity, item),
                                  new Shoutcastradio_1581536431_bc1718abe0$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536431_bc1718abe0 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536431_bc1718abe0 activity)
    {
        activity.setTrackInfoText(activity.infoItemTitle, activity.infoTrackTitle, activity.infoArtist, activity.infoAlbum,
                                  activity.infoComment, activity.infoDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536431_bc1718abe0 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536431_bc1718abe0$15(this, item);
    }
}
