/*
 * Forwards track info for one audio item to the outer object and records the error text only for
 * codes -3 and -1, ignoring every other code.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536427_efd391df0d$15 implements Downloader.TrackListener {
	final AudioItem audioItem;
	final Shoutcastradio_1581536427_efd391df0d outer;
	Shoutcastradio_1581536427_efd391df0d$15(final Shoutcastradio_1581536427_efd391df0d this$0,
			final AudioItem audioItem) {
		this.outer = this$0;
		this.audioItem = audioItem;
	}
	@Override
	public void onError(String info, int code) {
		if (code == -3 || code == -1) {
			outer.trackInfoError = info;
		}
	}
	@Override
	public void onTrackInfo(TrackInfo2 trackInfo) {
		outer.onTrackInfoReceived(audioItem, trackInfo);
	}
}
