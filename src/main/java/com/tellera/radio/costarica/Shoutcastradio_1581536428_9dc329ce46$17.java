/*
 * Shows an item's details with only its title and URL: it closes dialog 3, resets the owner's
 * track info, blanks every other field, refreshes the views and opens dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_9dc329ce46$17
    implements Runnable
{

    final Shoutcastradio_1581536428_9dc329ce46 owner;
    final AudioItem item;

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Shoutcastradio_1581536428_9dc329ce46.resetTrackInfo(owner);
        // Unlike the TrackInfoListener in $16, this refreshes playback state before the fields and
        // trackInfoShown are set.
        Shoutcastradio_1581536428_9dc329ce46.updatePlaybackState(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoSong = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Shoutcastradio_1581536428_9dc329ce46.updateTrackViews(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }

    Shoutcastradio_1581536428_9dc329ce46$17(Shoutcastradio_1581536428_9dc329ce46 shoutcastradio_1581536428_9dc329ce46, AudioItem audioitem)
    {
        owner = shoutcastradio_1581536428_9dc329ce46;
        item = audioitem;
    }
}
