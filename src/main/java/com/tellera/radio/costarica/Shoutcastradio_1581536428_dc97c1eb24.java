/*
 * Binds a station screen to its numbered listener classes and relies on StationActivity's
 * playlistLoadIntent and managerPlaylist, since it overrides neither. onTrackInfoReceived hands
 * three newly built callbacks to deliverTrackInfo. refreshDisplay passes six stored strings to
 * setTrackInfoText. The other two static helpers forward to endTrackInfoLookup and showNowPlaying,
 * each taking the activity as an argument.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536428_dc97c1eb24 extends StationActivity
{
    String lastErrorMessage;
    /**
     * From itemTitle to itemDescription, these go to setTrackInfoText positionally in declared
     * order.
     */
    String itemTitle;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoExtra;
    String itemDescription;
    boolean trackInfoReady;

    static void onTrackInfoReceived(Shoutcastradio_1581536428_dc97c1eb24 activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 get the item and $18 does not; new objects are made on every call.
        activity.deliverTrackInfo(info, new Shoutcastradio_1581536428_dc97c1eb24$16(activity, item),
                                  new Shoutcastradio_1581536428_dc97c1eb24$17(activity, item),
                                  new Shoutcastradio_1581536428_dc97c1eb24$18(activity));
    }

    static void resetTrackInfo(Shoutcastradio_1581536428_dc97c1eb24 activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(Shoutcastradio_1581536428_dc97c1eb24 activity)
    {
        // itemTitle fills slot one, infoExtra slot five and itemDescription slot six.
        activity.setTrackInfoText(activity.itemTitle, activity.infoArtist, activity.infoTitle, activity.infoAlbum,
                                  activity.infoExtra, activity.itemDescription);
    }

    static void updatePlaybackState(Shoutcastradio_1581536428_dc97c1eb24 activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        // Builds a new $15 for this activity and item on every call.
        return new Shoutcastradio_1581536428_dc97c1eb24$15(this, item);
    }
}
