package com.tellera.radio.costarica;

final class Shoutcastradio_1581536430_47f8cc348e$17 implements Runnable
{
    final Shoutcastradio_1581536430_47f8cc348e this$0;
    final AudioItem val$audioItem;

    @Override
    public final void run()
    {
        // Same outcome as the TrackInfoListener path with no track info, except that here
        // updatePlaybackState runs before the fields are filled.
        this$0.removeDialog(3);
        this$0.resetTrackInfo(this$0);
        this$0.updatePlaybackState(this$0);
        this$0.trackInfoStation = val$audioItem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoTitle = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoUrl = val$audioItem.url;
        this$0.refreshDisplay(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1581536430_47f8cc348e$17(Shoutcastradio_1581536430_47f8cc348e this$1, AudioItem audioitem)
    {
        this$0 = this$1;
        val$audioItem = audioitem;
    }
}
