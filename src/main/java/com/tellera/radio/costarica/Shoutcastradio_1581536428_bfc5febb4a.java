/*
 * Wires a station screen to its numbered listener classes while keeping StationActivity's own
 * playlistLoadIntent and managerPlaylist, since neither is overridden here. handleTrackResult
 * passes three new callbacks to deliverTrackInfo. refreshDisplay copies six stored strings into
 * setTrackInfoText. The remaining static helpers forward to endTrackInfoLookup and showNowPlaying,
 * each taking the activity as a parameter.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536428_bfc5febb4a extends StationActivity
{
    String errorMessage;
    /**
     * itemTitle through itemUrl feed setTrackInfoText's six parameters in declared order.
     */
    String itemTitle;
    String artist;
    String album;
    String genre;
    String extraInfo;
    String itemUrl;
    boolean infoLoaded;

    static void handleTrackResult(Shoutcastradio_1581536428_bfc5febb4a activity, AudioItem item, TrackInfo2 info)
    {
        // Only $16 and $17 receive the item; all three are newly made for this call.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536428_bfc5febb4a$16(activity, item),
                                  new Shoutcastradio_1581536428_bfc5febb4a$17(activity, item),
                                  new Shoutcastradio_1581536428_bfc5febb4a$18(activity));
    }

    static void resetTrackFields(Shoutcastradio_1581536428_bfc5febb4a activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536428_bfc5febb4a activity)
    {
        // itemTitle takes the first slot and itemUrl the sixth.
        activity.setTrackInfoText(activity.itemTitle, activity.artist, activity.album, activity.genre, activity.extraInfo,
                                  activity.itemUrl);
    }

    static void updatePlaybackState(Shoutcastradio_1581536428_bfc5febb4a activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Each call returns a new $15 bound to this activity and item.
        return new Shoutcastradio_1581536428_bfc5febb4a$15(this, item);
    }
}
