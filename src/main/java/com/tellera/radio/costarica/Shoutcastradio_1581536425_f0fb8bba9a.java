/*
 * Carries this screen's track info from listener classes $15 to $18 into its info fields and on to
 * StationActivity. newTrackListener makes a fresh $15 listener per item. onTrackInfoReceived gives
 * deliverTrackInfo the info and three more listener objects. refreshDisplay passes six fields to
 * setTrackInfoText. The static helpers take the activity explicitly, and playlist loading is left
 * to the base class.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its track info goes through its own
 * listener classes $15..$18 into the info fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536425_f0fb8bba9a extends StationActivity
{
    String statusMessage;
    String infoName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoUrl;
    boolean infoRequested;

    static void onTrackInfoReceived(Shoutcastradio_1581536425_f0fb8bba9a activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 receive the item as well as the activity; $18 receives only the activity.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536425_f0fb8bba9a$16(activity, item),
                                  new Shoutcastradio_1581536425_f0fb8bba9a$17(activity, item),
                                  new Shoutcastradio_1581536425_f0fb8bba9a$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536425_f0fb8bba9a activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536425_f0fb8bba9a activity)
    {
        // The arguments run from infoName through infoUrl in this order; statusMessage and
        // infoRequested are not passed.
        activity.setTrackInfoText(activity.infoName, activity.infoArtist, activity.infoTitle, activity.infoAlbum,
                                  activity.infoComment, activity.infoUrl);
    }

    static void updatePlaybackState(Shoutcastradio_1581536425_f0fb8bba9a activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536425_f0fb8bba9a$15(this, item);
    }
}
