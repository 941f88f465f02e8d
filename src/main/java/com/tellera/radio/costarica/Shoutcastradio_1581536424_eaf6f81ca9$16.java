/*
 * Handles a TrackInfo callback by removing dialog 3, resetting the enclosing object's track info,
 * setting its track fields from the result and the seed item, and then showing dialog 2. The seed
 * item passed to the constructor supplies itemTitle and itemUri.
 */
package com.tellera.radio.costarica;

/**
* Fills the track info fields and shows the track info dialog.
*/
final class Shoutcastradio_1581536424_eaf6f81ca9$16 
    implements TrackInfoListener
{

    final Shoutcastradio_1581536424_eaf6f81ca9 this$0;
    final AudioItem val$seedItem;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581536424_eaf6f81ca9.resetTrackInfo(this$0);
        this$0.itemTitle = val$seedItem.title;
        // A null trackinfo still leads to the dialog being shown, with artist, title and album set
        // to empty strings.
        if(trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackTitle = trackinfo.title;
            this$0.trackAlbum = trackinfo.album;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackTitle = "";
            this$0.trackAlbum = "";
        }
        // The description is cleared whatever trackinfo holds.
        this$0.trackDescription = "";
        this$0.itemUri = val$seedItem.url;
        Shoutcastradio_1581536424_eaf6f81ca9.refreshDisplay(this$0);
        // Here trackInfoShown is set before updatePlaybackState runs, the reverse of the order in
        // the Runnable that clears the fields.
        this$0.trackInfoShown = true;
        Shoutcastradio_1581536424_eaf6f81ca9.updatePlaybackState(this$0);
        this$0.showDialog(2);
    }

    Shoutcastradio_1581536424_eaf6f81ca9$16(Shoutcastradio_1581536424_eaf6f81ca9 shoutcastradio_1581536424_eaf6f81ca9, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536424_eaf6f81ca9;
        val$seedItem = audioitem;
    }
}
