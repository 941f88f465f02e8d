/*
 * Listener that closes dialog 3 when track info arrives and resets the activity's track fields. It
 * sets the title and URL from the audio item and the artist, album and genre from the result, then
 * refreshes the display, updates the playback state and opens dialog 2.
 */
package com.tellera.radio.costarica;

final class AudioItemTrackInfoListener
    implements TrackInfoListener
{
    final Shoutcastradio_1581536432_30f8e515df outer;

    private final AudioItem item;

    AudioItemTrackInfoListener(Shoutcastradio_1581536432_30f8e515df mainActivity, AudioItem audioItem)
    {
        this.outer = mainActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Shoutcastradio_1581536432_30f8e515df.resetTrackInfo(outer);
        outer.infoTitle = item.title;
        // When trackInfo is null, the fields fall back to empty strings, so this path never copies
        // values from a missing result.
        if (trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        }
        else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Shoutcastradio_1581536432_30f8e515df.refreshDisplay(outer);
        outer.showingTrackInfo = true;
        Shoutcastradio_1581536432_30f8e515df.updatePlaybackState(outer);
        outer.showDialog(2);
    }
}
