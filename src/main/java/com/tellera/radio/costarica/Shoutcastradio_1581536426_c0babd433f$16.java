/*
 * Callback that, when track info arrives, closes dialog 3, resets and then fills the owner's info
 * fields from the item and the track info, refreshes the display and playback state, and opens
 * dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536426_c0babd433f$16 implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581536426_c0babd433f.resetTrackInfo(this$0);
        // The station name and URL always come from the item, never from the track info.
        this$0.infoStationName = item.title;
        // A null trackinfo still opens the dialog, with artist, title and album set to empty
        // strings.
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoTitle = trackinfo.title;
            this$0.infoAlbum = trackinfo.album;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        Shoutcastradio_1581536426_c0babd433f.refreshDisplay(this$0);
        this$0.trackInfoShown = true;
        Shoutcastradio_1581536426_c0babd433f.updatePlaybackState(this$0);
        this$0.showDialog(2);
    }

    final Shoutcastradio_1581536426_c0babd433f this$0;
    final AudioItem item;

    Shoutcastradio_1581536426_c0babd433f$16(Shoutcastradio_1581536426_c0babd433f shoutcastradio_1581536426_c0babd433f, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536426_c0babd433f;
        item = audioitem;
    }
}
