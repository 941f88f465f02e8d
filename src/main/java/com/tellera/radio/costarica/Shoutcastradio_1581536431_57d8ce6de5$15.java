/*
 * Passes track info from a Downloader back to the Shoutcastradio_1581536431_57d8ce6de5 instance
 * for the captured item, and keeps the error message only for error codes -3 and -1, ignoring
 * other errors.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_57d8ce6de5$15 implements
		Downloader.TrackListener {
	
	final Shoutcastradio_1581536431_57d8ce6de5 this$0;
	final AudioItem val$item;

	Shoutcastradio_1581536431_57d8ce6de5$15(
			Shoutcastradio_1581536431_57d8ce6de5 paramMiniPlayer,
			AudioItem paramAudioItem) {
		this$0 = paramMiniPlayer;
		val$item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo) {
		this$0.onTrackInfoResult(val$item, trackInfo);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		if ((errorCode == -3) || (errorCode == -1)) {
			this$0.trackErrorMessage = errorMessage;
		}
	}
}
