package com.tellera.radio.costarica;

/**
 * Listener receiving the result of a track info request for an {@link AudioItem}.
 */
final class Shoutcastradio_1581536428_6ba6d140f6$15 implements Downloader.TrackListener {
    final AudioItem item;
    final Shoutcastradio_1581536428_6ba6d140f6 outer;

    /**
     * Keeps the activity and item so the callback can act on them once the request completes.
     */
    Shoutcastradio_1581536428_6ba6d140f6$15(final Shoutcastradio_1581536428_6ba6d140f6 activity, final AudioItem item) {
        outer = activity;
        this.item = item;

    }

    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo) {
        Shoutcastradio_1581536428_6ba6d140f6.onTrackInfoReceived(this.outer, this.item, trackInfo);
    }

    @Override
    public final void onError(final String errorString, final int errorCode) {
        // Only the messages of error codes -3 and -1 are kept
        if (errorCode == -3 || errorCode == -1) {
            // Other codes leave any earlier trackInfoError unchanged.
            this.outer.trackInfoError = errorString;
        }
    }
}
