/*
 * Fills the outer screen's fields when track info arrives for an item. It then refreshes the
 * display, marks the info ready, updates the playback state and swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_dc97c1eb24$16 implements TrackInfoListener {
    final Shoutcastradio_1581536428_dc97c1eb24 outer;
    final AudioItem item;
    Shoutcastradio_1581536428_dc97c1eb24$16(Shoutcastradio_1581536428_dc97c1eb24 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Shoutcastradio_1581536428_dc97c1eb24.resetTrackInfo(outer);
        outer.itemTitle = item.title;
        // Null info still completes the update, with empty artist, title and album instead of
        // leftover values.
        if (info != null) {
            outer.infoArtist = info.artist;
            outer.infoTitle = info.title;
            outer.infoAlbum = info.album;
        } else {
            outer.infoArtist = "";
            outer.infoTitle = "";
            outer.infoAlbum = "";
        }
        outer.infoExtra = "";
        outer.itemDescription = item.description;
        Shoutcastradio_1581536428_dc97c1eb24.refreshDisplay(outer);
        // trackInfoReady is set after refreshDisplay and before updatePlaybackState.
        outer.trackInfoReady = true;
        Shoutcastradio_1581536428_dc97c1eb24.updatePlaybackState(outer);
        outer.showDialog(2);
    }
}
