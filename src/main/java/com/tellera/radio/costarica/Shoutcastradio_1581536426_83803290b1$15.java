/*
 * Listener bound to the activity and to the track captured at construction. It passes received
 * track details to onTrackInfoReceived and records downloader error messages in trackInfoError.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536426_83803290b1$15 implements Downloader.TrackListener {

	final Shoutcastradio_1581536426_83803290b1 this$0;
	final AudioItem val$currentTrack;
	
	Shoutcastradio_1581536426_83803290b1$15 (Shoutcastradio_1581536426_83803290b1 activity, AudioItem audioItem) {
		this$0 = activity;
		val$currentTrack = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo) {
		Shoutcastradio_1581536426_83803290b1.onTrackInfoReceived(this$0, val$currentTrack, trackInfo);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only codes -3 and -1 store the message. Any other code leaves trackInfoError unchanged.
		switch(errorCode) {
			case -3:
				this$0.trackInfoError = message;
				break;
			case -1:
				this$0.trackInfoError = message;
		}
	}
}
