/*
 * Forwards track info from the downloader to the outer screen's onTrackInfoReceived for the given
 * item, and keeps some error messages on the screen.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_dc97c1eb24$15 implements Downloader.TrackListener {
    final Shoutcastradio_1581536428_dc97c1eb24 outer;
    final AudioItem item;
    Shoutcastradio_1581536428_dc97c1eb24$15(Shoutcastradio_1581536428_dc97c1eb24 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        Shoutcastradio_1581536428_dc97c1eb24.onTrackInfoReceived(outer, item, info);
    }
    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message in lastErrorMessage. Any other code is ignored.
        if (code == -3 || code == -1) {
            outer.lastErrorMessage = message;
        }
    }
}
