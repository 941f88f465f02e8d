/*
 * Clears the enclosing object's track info for the seed item when there is no track data, and then
 * shows dialog 2. Artist, title, album and description become empty strings, while itemTitle and
 * itemUri come from the seed item.
 */
package com.tellera.radio.costarica;

/**
* Clears the track info fields and shows the track info dialog.
*/
final class Shoutcastradio_1581536424_eaf6f81ca9$17
    implements Runnable
{

    final Shoutcastradio_1581536424_eaf6f81ca9 this$0;
    final AudioItem val$seedItem;


    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581536424_eaf6f81ca9.resetTrackInfo(this$0);
        // updatePlaybackState runs right after resetTrackInfo, before trackInfoShown is set to
        // true.
        Shoutcastradio_1581536424_eaf6f81ca9.updatePlaybackState(this$0);
        this$0.itemTitle = val$seedItem.title;
        this$0.trackArtist = "";
        this$0.trackTitle = "";
        this$0.trackAlbum = "";
        this$0.trackDescription = "";
        this$0.itemUri = val$seedItem.url;
        Shoutcastradio_1581536424_eaf6f81ca9.refreshDisplay(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1581536424_eaf6f81ca9$17(Shoutcastradio_1581536424_eaf6f81ca9 shoutcastradio_1581536424_eaf6f81ca9, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536424_eaf6f81ca9;
        val$seedItem = audioitem;
    }
}
