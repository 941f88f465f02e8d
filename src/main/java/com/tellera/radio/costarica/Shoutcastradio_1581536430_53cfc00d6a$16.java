/*
 * Handles fetched track info for one audio item: it closes dialog 3, hides the loading state,
 * copies the item and track details into the outer object's info fields, refreshes the display and
 * opens dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536430_53cfc00d6a$16 implements TrackInfoListener {
    final Shoutcastradio_1581536430_53cfc00d6a this$0;
    final AudioItem item;

    Shoutcastradio_1581536430_53cfc00d6a$16(Shoutcastradio_1581536430_53cfc00d6a shoutcastradio_1581536430_53cfc00d6a,
                                            AudioItem audioitem) {
        this.this$0 = shoutcastradio_1581536430_53cfc00d6a;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1581536430_53cfc00d6a.hideLoadingState(this.this$0);
        this.this$0.infoItemTitle = this.item.title;
        // A null result still opens the dialog, with artist, title and album blank; infoExtra is
        // cleared in both cases.
        if (trackinfo != null) {
            this.this$0.infoArtist = trackinfo.artist;
            this.this$0.infoTitle = trackinfo.title;
            this.this$0.infoAlbum = trackinfo.album;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoTitle = "";
            this.this$0.infoAlbum = "";
        }
        this.this$0.infoExtra = "";
        this.this$0.infoItemDescription = this.item.description;
        Shoutcastradio_1581536430_53cfc00d6a.updateTrackDisplay(this.this$0);
        // infoLoaded is set before refreshView, so the refresh sees the new info as loaded.
        this.this$0.infoLoaded = true;
        Shoutcastradio_1581536430_53cfc00d6a.refreshView(this.this$0);
        this.this$0.showDialog(2);
    }
}
