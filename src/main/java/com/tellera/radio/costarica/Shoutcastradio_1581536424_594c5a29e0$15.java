/*
 * Forwards track info from the downloader to the activity's static handler for the audio item
 * captured at construction, and records the error text on the activity for some error codes.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536424_594c5a29e0$15 implements Downloader.TrackListener {
    final AudioItem audioItem;
    final Shoutcastradio_1581536424_594c5a29e0 activity;

    Shoutcastradio_1581536424_594c5a29e0$15(Shoutcastradio_1581536424_594c5a29e0 mainactivity, AudioItem audioItem) {
        this.activity = mainactivity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 track) {
        Shoutcastradio_1581536424_594c5a29e0.onTrackInfoReceived(this.activity, this.audioItem, track);
    }

    @Override
    public final void onError(String error, int errorCode) {
        // Only codes -3 and -1 store the message in trackInfoError; any other code is ignored and
        // leaves an earlier message in place.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.trackInfoError = error;
        }
    }
}
