/*
 * When a TrackInfo result arrives for one AudioItem, fills the outer object's info fields,
 * refreshes the display and shows dialog 2 after removing dialog 3.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536429_1eca3bc314$16 implements TrackInfoListener {

    final Shoutcastradio_1581536429_1eca3bc314 outer;
    final AudioItem item;

    Shoutcastradio_1581536429_1eca3bc314$16(Shoutcastradio_1581536429_1eca3bc314 outer, AudioItem val$item) {
        this.outer = outer;
        this.item = val$item;
    }


    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        this.outer.removeDialog(3);

        Shoutcastradio_1581536429_1eca3bc314.resetTrackInfo(this.outer);

        this.outer.infoItemTitle = this.item.title;


        // A null result still shows the dialog, with artist, track title and album set to empty
        // strings.
        if (trackInfo != null) {

            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoTrackTitle = trackInfo.title;
            this.outer.infoAlbum = trackInfo.album;

        } else {

            this.outer.infoArtist = "";
            this.outer.infoTrackTitle = "";
            this.outer.infoAlbum = "";

        }

        // Notes are always cleared, because TrackInfo supplies no notes.
        this.outer.infoNotes = "";
        this.outer.infoItemDescription = this.item.description;

        Shoutcastradio_1581536429_1eca3bc314.refreshDisplay(this.outer);

        // Set after refreshDisplay and before updatePlaybackState, so the playback update runs
        // with showingTrackInfo already true.
        this.outer.showingTrackInfo = true;

        Shoutcastradio_1581536429_1eca3bc314.updatePlaybackState(this.outer);
        this.outer.showDialog(2);
    }
}
