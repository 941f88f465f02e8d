/*
 * Downloader track listener that hands each stream track update to the player activity and records
 * selected error messages on it.
 */
package com.tellera.radio.costarica;

final class StreamTrackListener implements Downloader.TrackListener {
    private final Shoutcastradio_PlayerActivity owner;
    private final AudioItem item;

    StreamTrackListener(Shoutcastradio_PlayerActivity parent, AudioItem item) {
        owner = parent;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        Shoutcastradio_PlayerActivity.applyStreamInfo(owner, item, trackInfo2);
    }

    @Override
    public final void onError(String failureMessage, int errorType) {
        // Only error types -3 and -1 store the message; any other type is ignored.
        if (errorType == -3 || errorType == -1) {
            owner.streamError = failureMessage;
        }
    }
}
