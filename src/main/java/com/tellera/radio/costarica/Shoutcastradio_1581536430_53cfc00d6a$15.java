/*
 * Relays stream track info for one captured audio item to the outer object's handleStreamInfo, and
 * keeps error text only for two error codes.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536430_53cfc00d6a$15 implements Downloader.TrackListener {
    final Shoutcastradio_1581536430_53cfc00d6a this$0;
    final AudioItem item;

    Shoutcastradio_1581536430_53cfc00d6a$15(Shoutcastradio_1581536430_53cfc00d6a shoutcastradio_1581536430_53cfc00d6a,
                                            AudioItem audioitem) {
        this.this$0 = shoutcastradio_1581536430_53cfc00d6a;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 streamInfo) {
        Shoutcastradio_1581536430_53cfc00d6a.handleStreamInfo(this.this$0, this.item, streamInfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 replace streamStatusMessage; any other error is ignored.
        if (i == -3 || i == -1) {
            this.this$0.streamStatusMessage = s;
        }
    }
}
