/*
 * Shows the info dialog for one audio item without any track metadata. It closes dialog 3, resets
 * and blanks the activity's info fields, keeps only the item's title and URL, refreshes the
 * display and opens dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_f0fb8bba9a$17
        implements Runnable
{
    final Shoutcastradio_1581536425_f0fb8bba9a activity;
    final AudioItem item;

    Shoutcastradio_1581536425_f0fb8bba9a$17(Shoutcastradio_1581536425_f0fb8bba9a activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Shoutcastradio_1581536425_f0fb8bba9a.resetTrackInfo(this.activity);
        // Unlike the listener in $16, this updates the playback state before the info fields are
        // filled.
        Shoutcastradio_1581536425_f0fb8bba9a.updatePlaybackState(this.activity);
        this.activity.infoName = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        Shoutcastradio_1581536425_f0fb8bba9a.refreshDisplay(this.activity);
        this.activity.infoRequested = true;
        this.activity.showDialog(2);
    }
}
