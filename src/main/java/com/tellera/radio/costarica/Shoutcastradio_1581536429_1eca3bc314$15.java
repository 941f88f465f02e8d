/*
 * A listener given to a Downloader for one AudioItem. It passes track info, with that item, to the
 * outer class's onTrackInfoReceived. For error ids -3 and -1 it keeps the message in the outer
 * object's streamErrorMessage and ignores all other error ids.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536429_1eca3bc314$15 implements Downloader.TrackListener {

    final Shoutcastradio_1581536429_1eca3bc314 outer;
    final AudioItem item;


    Shoutcastradio_1581536429_1eca3bc314$15(Shoutcastradio_1581536429_1eca3bc314 outer, AudioItem val$item) {
        this.outer = outer;
        this.item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 streamInfo) {

        Shoutcastradio_1581536429_1eca3bc314.onTrackInfoReceived(this.outer, this.item, streamInfo);

    }

    @Override
    public final void onError(String error, int errorId) {

		if ((errorId == -3) || (errorId == -1))
	        this.outer.streamErrorMessage = error;
    }

}
