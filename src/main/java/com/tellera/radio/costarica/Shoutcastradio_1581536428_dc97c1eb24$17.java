/*
 * Shows the given item's title and description with every track info field empty. It then
 * refreshes the display, marks the info ready and swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_dc97c1eb24$17 implements Runnable {
    final Shoutcastradio_1581536428_dc97c1eb24 outer;
    final AudioItem item;
    Shoutcastradio_1581536428_dc97c1eb24$17(Shoutcastradio_1581536428_dc97c1eb24 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1581536428_dc97c1eb24.resetTrackInfo(outer);
        // updatePlaybackState runs here before the fields are filled, unlike the info callback.
        Shoutcastradio_1581536428_dc97c1eb24.updatePlaybackState(outer);
        // Only the item's own title and description come through. The artist, title, album and
        // extra fields are cleared.
        outer.itemTitle = item.title;
        outer.infoArtist = "";
        outer.infoTitle = "";
        outer.infoAlbum = "";
        outer.infoExtra = "";
        outer.itemDescription = item.description;
        Shoutcastradio_1581536428_dc97c1eb24.refreshDisplay(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
