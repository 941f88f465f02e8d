/*
 * Track-info callback for one audio item. It closes dialog 3, resets the activity's info fields
 * and fills them from the item and the result, refreshes the display and playback state, then
 * opens dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_f0fb8bba9a$16
        implements TrackInfoListener
{
    final Shoutcastradio_1581536425_f0fb8bba9a activity;
    final AudioItem item;

    Shoutcastradio_1581536425_f0fb8bba9a$16(Shoutcastradio_1581536425_f0fb8bba9a activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.activity.removeDialog(3);
        Shoutcastradio_1581536425_f0fb8bba9a.resetTrackInfo(this.activity);
        this.activity.infoName = this.item.title;
        // A null result still opens the dialog, with artist, title and album blank. Name and URL
        // always come from the item, and the comment is always cleared.
        if (trackInfo != null)
        {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoAlbum = trackInfo.album;
        }
        else
        {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        Shoutcastradio_1581536425_f0fb8bba9a.refreshDisplay(this.activity);
        this.activity.infoRequested = true;
        Shoutcastradio_1581536425_f0fb8bba9a.updatePlaybackState(this.activity);
        this.activity.showDialog(2);
    }
}
