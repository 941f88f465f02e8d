/*
 * Handles track info for one AudioItem by filling the outer class's dialog fields and then showing
 * dialog 2. It first removes dialog 3 and resets track info. The name and location come from the
 * item, and artist, title and album are empty strings when trackInfo is null.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_2b2498455f$16
        implements TrackInfoListener {

    final Shoutcastradio_1581536431_2b2498455f outer;
    final AudioItem item;

    Shoutcastradio_1581536431_2b2498455f$16(final Shoutcastradio_1581536431_2b2498455f outer,
                            final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Shoutcastradio_1581536431_2b2498455f.resetTrackInfo(this.outer);
        this.outer.dialogName = this.item.title;
        if (trackInfo != null) {
            this.outer.dialogArtist = trackInfo.artist;
            this.outer.dialogTitle = trackInfo.title;
            this.outer.dialogAlbum = trackInfo.album;
        } else {
            this.outer.dialogArtist = "";
            this.outer.dialogTitle = "";
            this.outer.dialogAlbum = "";
        }
        this.outer.dialogComment = "";
        this.outer.dialogLocation = this.item.url;
        Shoutcastradio_1581536431_2b2498455f.refreshDisplay(this.outer);
        this.outer.trackInfoReady = true;
        Shoutcastradio_1581536431_2b2498455f.updatePlaybackState(this.outer);
        // The dialog is shown last, after the fields are set and trackInfoReady is true, so the
        // fields are already filled when it appears.
        this.outer.showDialog(2);
    }

}
