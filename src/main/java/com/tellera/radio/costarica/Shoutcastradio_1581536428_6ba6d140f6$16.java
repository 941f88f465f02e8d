/*
 * When track info arrives for an item, removes dialog 3 and resets the outer activity's state. It
 * then fills the activity's detail fields from the item and the track info, refreshes the display,
 * marks the details visible and shows dialog 2.
 */
package com.tellera.radio.costarica;

/**
 * Callback for showing the details of a track once its info has been loaded.
 */
final class Shoutcastradio_1581536428_6ba6d140f6$16 implements TrackInfoListener {
    final AudioItem item;
    final Shoutcastradio_1581536428_6ba6d140f6 outer;

    Shoutcastradio_1581536428_6ba6d140f6$16(final Shoutcastradio_1581536428_6ba6d140f6 activity, final AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Shoutcastradio_1581536428_6ba6d140f6.resetState(this.outer);
        this.outer.detailItemTitle = this.item.title;
        // A null trackInfo still leads to the dialog. Artist, track title and album fall back to
        // empty strings, so none keeps a value from an earlier item.
        if (trackInfo != null) {
            this.outer.detailArtist = trackInfo.artist;
            this.outer.detailTrackTitle = trackInfo.title;
            this.outer.detailAlbum = trackInfo.album;
        } else {
            this.outer.detailArtist = "";
            this.outer.detailTrackTitle = "";
            this.outer.detailAlbum = "";
        }
        // Notes are always cleared here; only the item's own description is carried over.
        this.outer.detailNotes = "";
        this.outer.detailDescription = this.item.description;
        Shoutcastradio_1581536428_6ba6d140f6.refreshDisplay(this.outer);
        this.outer.detailsVisible = true;
        Shoutcastradio_1581536428_6ba6d140f6.showDetails(this.outer);
        this.outer.showDialog(2);
    }
}
