/*
 * Moves this screen's track info through listener classes $15 to $18, its fields and
 * StationActivity. newTrackListener creates a $15 listener per item, and onTrackInfoReceived gives
 * deliverTrackInfo the info plus $16, $17 and $18. refreshDisplay sends six fields to
 * setTrackInfoText. Each static helper takes the activity as a parameter. Playlist handling uses
 * the base class's versions.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536425_8d56e6fc67 extends StationActivity
{
    String errorMessage;
    String itemTitle;
    String trackArtist;
    String trackTitle;
    String trackAlbum;
    String trackDetails;
    String itemUrl;
    boolean showTrackInfo;

    static void onTrackInfoReceived(Shoutcastradio_1581536425_8d56e6fc67 activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 are built with the item too; $18 only with the activity.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536425_8d56e6fc67$16(activity, item),
                                  new Shoutcastradio_1581536425_8d56e6fc67$17(activity, item),
                                  new Shoutcastradio_1581536425_8d56e6fc67$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536425_8d56e6fc67 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536425_8d56e6fc67 activity)
    {
        // Argument order sets each field's slot: itemTitle first, itemUrl last. errorMessage and
        // showTrackInfo are not passed.
        activity.setTrackInfoText(activity.itemTitle, activity.trackArtist, activity.trackTitle, activity.trackAlbum,
                                  activity.trackDetails, activity.itemUrl);
    }

    static void updatePlaybackState(Shoutcastradio_1581536425_8d56e6fc67 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new Shoutcastradio_1581536425_8d56e6fc67$15(this, item);
    }
}
