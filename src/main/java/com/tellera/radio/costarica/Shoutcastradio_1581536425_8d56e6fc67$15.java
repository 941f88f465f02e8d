/*
 * Track listener bound to one activity and audio item: it passes received track info to the
 * activity and keeps an error message only for error codes -3 and -1.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_8d56e6fc67$15 implements Downloader.TrackListener {
    final Shoutcastradio_1581536425_8d56e6fc67 activity;
    final AudioItem item;

    Shoutcastradio_1581536425_8d56e6fc67$15(final Shoutcastradio_1581536425_8d56e6fc67 _activity, final AudioItem _item) {
        activity = _activity;
        item = _item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo2 trackinfo2) {
        Shoutcastradio_1581536425_8d56e6fc67.onTrackInfoReceived(activity, item, trackinfo2);
    }

    @Override
    public final void onError(final String error, final int errorCode) {
        // Other error codes are dropped and leave errorMessage as it was.
        if (errorCode == -3 || errorCode == -1) {
            activity.errorMessage = error;
        }
    }
}
