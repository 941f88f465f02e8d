/*
 * Runnable for one AudioItem with no track info that removes dialog 3 and resets track info. It
 * then fills the outer class's dialog fields from the item's title and url, leaving artist, title,
 * album and comment empty. Finally it marks trackInfoReady and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_2b2498455f$17
        implements Runnable {

    final Shoutcastradio_1581536431_2b2498455f outer;
    final AudioItem item;

    Shoutcastradio_1581536431_2b2498455f$17(final Shoutcastradio_1581536431_2b2498455f outer,
                            final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1581536431_2b2498455f.resetTrackInfo(this.outer);
        // Unlike the track-info listener, this updates the playback state before the dialog fields
        // are filled.
        Shoutcastradio_1581536431_2b2498455f.updatePlaybackState(this.outer);
        this.outer.dialogName = this.item.title;
        // no track info
        this.outer.dialogArtist = "";
        this.outer.dialogTitle = "";
        this.outer.dialogAlbum = "";
        this.outer.dialogComment = "";
        this.outer.dialogLocation = this.item.url;
        Shoutcastradio_1581536431_2b2498455f.refreshDisplay(this.outer);
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }

}
