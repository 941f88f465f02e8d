/*
 * Receives track info and errors from a Downloader for one AudioItem on behalf of the outer class.
 * Track info is passed with that item to the outer class's static onTrackInfoReceived. An error
 * message is stored in trackInfoMessage only for statuses -3 and -1, and any other status is
 * ignored.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_2b2498455f$15
        implements Downloader.TrackListener {

    final Shoutcastradio_1581536431_2b2498455f outer;
    final AudioItem item;

    Shoutcastradio_1581536431_2b2498455f$15(final Shoutcastradio_1581536431_2b2498455f outer,
                            final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        Shoutcastradio_1581536431_2b2498455f.onTrackInfoReceived(this.outer, item, trackInfo2);
    }

    @Override
    public final void onError(String message, final int status) {
        switch (status) {
            case -3:
            case -1:
                this.outer.trackInfoMessage = message;
                break;
            default:
                break;
        }
    }

}
