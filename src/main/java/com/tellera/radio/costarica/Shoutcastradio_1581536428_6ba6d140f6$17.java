/*
 * Shows an item's details when no track info is available. It takes the same steps as the
 * track-info callback given null, except that showDetails is called before the detail fields are
 * filled.
 */
package com.tellera.radio.costarica;

/**
 * Show the details of a track without track info and dismiss the progress dialog.
 */
final class Shoutcastradio_1581536428_6ba6d140f6$17 implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1581536428_6ba6d140f6 outer;

    Shoutcastradio_1581536428_6ba6d140f6$17(final Shoutcastradio_1581536428_6ba6d140f6 activity, final AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1581536428_6ba6d140f6.resetState(this.outer);
        // This call runs before the fields below are assigned; refreshDisplay is the call made
        // after they are set.
        Shoutcastradio_1581536428_6ba6d140f6.showDetails(this.outer);
        this.outer.detailItemTitle = this.item.title;
        // Every track-info field is blanked; only the title and description come from the item.
        this.outer.detailArtist = "";
        this.outer.detailTrackTitle = "";
        this.outer.detailAlbum = "";
        this.outer.detailNotes = "";
        this.outer.detailDescription = this.item.description;
        Shoutcastradio_1581536428_6ba6d140f6.refreshDisplay(this.outer);
        this.outer.detailsVisible = true;
        this.outer.showDialog(2);
    }
}
