/*
 * Binds a station screen to its numbered listener classes and leaves playlistLoadIntent and
 * managerPlaylist to StationActivity, since it overrides neither. onTrackInfoReceived passes three
 * new callbacks to deliverTrackInfo. refreshDisplay sends six stored strings to setTrackInfoText.
 * The other two static helpers forward to endTrackInfoLookup and showNowPlaying, each with the
 * activity passed in.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536430_8918e44a0e extends StationActivity
{
    String lastTrackInfoError;
    /**
     * infoStationTitle through infoStationSubtitle feed setTrackInfoText positionally, in declared
     * order.
     */
    String infoStationTitle;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoStationSubtitle;
    boolean trackInfoAvailable;

    static void onTrackInfoReceived(Shoutcastradio_1581536430_8918e44a0e activity, AudioItem item, TrackInfo2 info)
    {
        // The item goes to $16 and $17 but not to $18; all three are created fresh per call.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536430_8918e44a0e$16(activity, item),
                                  new Shoutcastradio_1581536430_8918e44a0e$17(activity, item),
                                  new Shoutcastradio_1581536430_8918e44a0e$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536430_8918e44a0e activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536430_8918e44a0e activity)
    {
        // infoStationTitle is the first slot and infoStationSubtitle the sixth; reordering the
        // arguments swaps what each slot shows.
        activity.setTrackInfoText(activity.infoStationTitle, activity.infoArtist, activity.infoTitle, activity.infoAlbum,
                                  activity.infoComment, activity.infoStationSubtitle);
    }

    static void updatePlaybackState(Shoutcastradio_1581536430_8918e44a0e activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // A fresh $15 on each call, bound to this activity and item.
        return new Shoutcastradio_1581536430_8918e44a0e$15(this, item);
    }
}
