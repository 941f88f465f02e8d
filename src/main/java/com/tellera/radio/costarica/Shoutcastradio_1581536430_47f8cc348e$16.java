/*
 * Listener that, when track info arrives for an AudioItem, clears the activity's earlier track
 * fields, then fills in the item's title as station, its URL, and the artist, title and album. It
 * then refreshes the display, marks track info as shown, updates playback state and opens dialog 2
 * in place of dialog 3.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536430_47f8cc348e$16 implements TrackInfoListener
{
    final Shoutcastradio_1581536430_47f8cc348e this$0;
    final AudioItem val$audioItem;

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        this$0.resetTrackInfo(this$0);
        this$0.trackInfoStation = val$audioItem.title;
        // A null result still opens the dialog, with the station and URL set and empty artist,
        // title and album.
        if(trackInfo != null)
        {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoTitle = trackInfo.title;
            this$0.trackInfoAlbum = trackInfo.album;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoTitle = "";
            this$0.trackInfoAlbum = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoUrl = val$audioItem.url;
        this$0.refreshDisplay(this$0);
        this$0.trackInfoShown = true;
        this$0.updatePlaybackState(this$0);
        this$0.showDialog(2);
    }

    Shoutcastradio_1581536430_47f8cc348e$16(Shoutcastradio_1581536430_47f8cc348e this$1, AudioItem audioitem)
    {
        this$0 = this$1;
        val$audioItem = audioitem;
    }
}
