/*
 * Handles a track-info result for an item: it closes dialog 3 and resets the owner's info, then
 * fills title and URL from the item. Artist, song and album come from the result, or are blank
 * when it is null, and the comment is always blank. It then refreshes the track views and playback
 * state and opens dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_9dc329ce46$16
    implements TrackInfoListener
{

    final Shoutcastradio_1581536428_9dc329ce46 owner;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Shoutcastradio_1581536428_9dc329ce46.resetTrackInfo(owner);
        owner.infoTitle = item.title;
        if (trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoSong = trackinfo.song;
            owner.infoAlbum = trackinfo.album;
        } else
        {
            owner.infoArtist = "";
            owner.infoSong = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Shoutcastradio_1581536428_9dc329ce46.updateTrackViews(owner);
        owner.trackInfoShown = true;
        Shoutcastradio_1581536428_9dc329ce46.updatePlaybackState(owner);
        owner.showDialog(2);
    }

    Shoutcastradio_1581536428_9dc329ce46$16(Shoutcastradio_1581536428_9dc329ce46 shoutcastradio_1581536428_9dc329ce46, AudioItem audioitem)
    {
        owner = shoutcastradio_1581536428_9dc329ce46;
        item = audioitem;
    }
}
