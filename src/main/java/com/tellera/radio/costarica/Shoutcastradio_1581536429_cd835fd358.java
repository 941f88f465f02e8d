package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class Shoutcastradio_1581536429_cd835fd358 extends StationActivity
{
    String currentTrackTitle;
    String infoStationName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoDescription;
    boolean trackInfoChanged;

    void showTrackInfo(AudioItem item, TrackInfo2 info)
    {
        deliverTrackInfo(info, new TrackInfoLoadedCallback(this, item),
                         new TrackInfoResetRunnable(this, item),
                         new TrackInfoErrorToast(this));
    }

    void stopTrackInfoRequest()
    {
        endTrackInfoLookup();
    }

    void updateTrackInfoViews()
    {
        setTrackInfoText(infoStationName, infoArtist, infoTitle, infoAlbum,
                         infoComment, infoDescription);
    }

    void refreshTrackInfoDialog()
    {
        showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new TrackLoadListener(this, item);
    }
}
