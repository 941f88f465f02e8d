/*
 * TrackInfoListener that, for one AudioItem, removes dialog 3, fills the owning screen's track
 * fields, refreshes the display, updates playback state and shows dialog 2. Title and description
 * always come from the item. Artist, album and genre come from the received TrackInfo, or become
 * empty strings when it is null.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536429_2e0267221f$16
    implements TrackInfoListener
{

    final Shoutcastradio_1581536429_2e0267221f this$0;
    final AudioItem val$item;

    Shoutcastradio_1581536429_2e0267221f$16(Shoutcastradio_1581536429_2e0267221f shoutcastradio_1581536429_2e0267221f, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536429_2e0267221f;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581536429_2e0267221f.resetTrackInfo(this$0);
        this$0.trackTitle = val$item.title;
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        // The comment field is always cleared, since this TrackInfo path supplies no value for it.
        this$0.trackComment = "";
        this$0.trackDescription = val$item.description;
        Shoutcastradio_1581536429_2e0267221f.refreshDisplay(this$0);
        // Set before updatePlaybackState and showDialog(2) run.
        this$0.trackInfoReady = true;
        Shoutcastradio_1581536429_2e0267221f.updatePlaybackState(this$0);
        this$0.showDialog(2);
    }
}
