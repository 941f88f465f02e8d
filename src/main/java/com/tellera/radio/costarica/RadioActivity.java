/*
 * Connects this screen's track-info handling to StationActivity. newTrackListener hands out a $15
 * listener bound to this activity and an item. onTrackInfoReceived forwards received info to
 * deliverTrackInfo with three more listener objects, and refreshDisplay feeds the stored strings
 * to setTrackInfoText. Playlist loading falls to the base class, because neither
 * playlistLoadIntent nor managerPlaylist is overridden.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class RadioActivity extends StationActivity
{
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackArtUrl;
    String trackSearchUrl;
    String trackShoutUrl;
    String trackPurchaseUrl;
    boolean showingTrackInfo;

    static void onTrackInfoReceived(RadioActivity activity, AudioItem item, TrackInfo2 info)
    {
        activity.deliverTrackInfo(info, new RadioActivity$16(activity, item),
                                  new RadioActivity$17(activity, item),
                                  new RadioActivity$18(activity));
    }

    static void resetTrackInfo(RadioActivity activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(RadioActivity activity)
    {
        // The six strings go in by position, so this order decides which setTrackInfoText slot
        // each one fills; lastErrorMessage and showingTrackInfo are not passed.
        activity.setTrackInfoText(activity.trackTitle, activity.trackArtist, activity.trackArtUrl, activity.trackSearchUrl,
                                  activity.trackShoutUrl, activity.trackPurchaseUrl);
    }

    static void updatePlaybackState(RadioActivity activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new RadioActivity$15(this, item);
    }
}
