/*
 * Runnable that closes dialog 3 and opens dialog 2 showing only the item's station name and URL,
 * with artist, title, album and comment set to empty strings.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536426_c0babd433f$17
    implements Runnable
{

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581536426_c0babd433f.resetTrackInfo(this$0);
        // Unlike the track-info callback, this updates the playback state before the info fields
        // are filled and trackInfoShown is set.
        Shoutcastradio_1581536426_c0babd433f.updatePlaybackState(this$0);
        this$0.infoStationName = item.title;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        Shoutcastradio_1581536426_c0babd433f.refreshDisplay(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }

    final Shoutcastradio_1581536426_c0babd433f this$0;
    final AudioItem item;

    Shoutcastradio_1581536426_c0babd433f$17(Shoutcastradio_1581536426_c0babd433f shoutcastradio_1581536426_c0babd433f, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536426_c0babd433f;
        item = audioitem;
    }
}
