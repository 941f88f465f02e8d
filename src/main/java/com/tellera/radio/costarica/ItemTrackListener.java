/*
 * Forwards track metadata for one AudioItem to the outer object's handleTrackMetadata. On error,
 * it stores the message in metadataErrorMessage only when extra is -3 or -1.
 */
package com.tellera.radio.costarica;

final class ItemTrackListener implements TrackMetadataRequest.TrackListener {
    ItemTrackListener(Shoutcastradio_1581536426_1405fa00b9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void onTrackMetadata(TrackInfo2 trackMetadata) {
        outer.handleTrackMetadata(item, trackMetadata);
    }
    @Override
    public final void onError(String message, int extra) {
        if (extra == -3 || extra == -1)
            outer.metadataErrorMessage = message;
    }
    final Shoutcastradio_1581536426_1405fa00b9 outer;
    final AudioItem item;
}
