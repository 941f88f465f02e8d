/*
 * Runnable that fills the track fields from one AudioItem alone, leaving artist, album, genre and
 * comment empty. It then refreshes the display, marks track info ready and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536429_2e0267221f$17
    implements Runnable
{

    final Shoutcastradio_1581536429_2e0267221f this$0;
    final AudioItem val$item;

    Shoutcastradio_1581536429_2e0267221f$17(Shoutcastradio_1581536429_2e0267221f shoutcastradio_1581536429_2e0267221f, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536429_2e0267221f;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581536429_2e0267221f.resetTrackInfo(this$0);
        // Unlike the $16 listener, this calls updatePlaybackState before the fields are set and
        // before trackInfoReady becomes true.
        Shoutcastradio_1581536429_2e0267221f.updatePlaybackState(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackDescription = val$item.description;
        Shoutcastradio_1581536429_2e0267221f.refreshDisplay(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
