/*
 * Shows dialog 2 for one AudioItem after removing dialog 3; only the item's title and description
 * are filled, and every track field is set to empty.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536429_1eca3bc314$17 implements Runnable {

    final Shoutcastradio_1581536429_1eca3bc314 outer;
    final AudioItem item;

    Shoutcastradio_1581536429_1eca3bc314$17(Shoutcastradio_1581536429_1eca3bc314 outer, AudioItem val$item) {
        this.outer = outer;
        this.item = val$item;
    }

    @Override
    public final void run() {

        this.outer.removeDialog(3);

        Shoutcastradio_1581536429_1eca3bc314.resetTrackInfo(this.outer);
        // Unlike the TrackInfoListener path, updatePlaybackState runs here before the fields are
        // filled and before showingTrackInfo is set to true.
        Shoutcastradio_1581536429_1eca3bc314.updatePlaybackState(this.outer);

        this.outer.infoItemTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoTrackTitle = "";
        this.outer.infoAlbum = "";
        this.outer.infoNotes = "";
        this.outer.infoItemDescription = this.item.description;

        Shoutcastradio_1581536429_1eca3bc314.refreshDisplay(this.outer);

        this.outer.showingTrackInfo = true;

        this.outer.showDialog(2);

    }
}
