/*
 * Shows the info dialog for an audio item without track details: it closes dialog 3, hides the
 * loading state, blanks artist, title, album and extra, fills in the item's title and description,
 * and opens dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536430_53cfc00d6a$17 implements Runnable {
    final Shoutcastradio_1581536430_53cfc00d6a this$0;
    final AudioItem item;

    Shoutcastradio_1581536430_53cfc00d6a$17(Shoutcastradio_1581536430_53cfc00d6a shoutcastradio_1581536430_53cfc00d6a,
                                            AudioItem audioitem) {
        this.this$0 = shoutcastradio_1581536430_53cfc00d6a;
        this.item = audioitem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1581536430_53cfc00d6a.hideLoadingState(this.this$0);
        // Unlike the track-info listener, refreshView runs here before the info fields and
        // infoLoaded change.
        Shoutcastradio_1581536430_53cfc00d6a.refreshView(this.this$0);
        this.this$0.infoItemTitle = this.item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoExtra = "";
        this.this$0.infoItemDescription = this.item.description;
        Shoutcastradio_1581536430_53cfc00d6a.updateTrackDisplay(this.this$0);
        this.this$0.infoLoaded = true;
        this.this$0.showDialog(2);
    }
}
