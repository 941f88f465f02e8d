/*
 * Passes a downloader's track callbacks to the activity: track info goes to its static
 * onTrackInfoReceived together with the stored audio item, and error messages are kept only for
 * codes -3 and -1.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_660abe9978$15 implements Downloader.TrackListener {
	final Shoutcastradio_1581536428_660abe9978 activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1581536428_660abe9978$15(Shoutcastradio_1581536428_660abe9978 shoutcastradio_1581536428_660abe9978, AudioItem audioItem) {
		this.activity = shoutcastradio_1581536428_660abe9978;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo) {
		Shoutcastradio_1581536428_660abe9978.onTrackInfoReceived(activity, audioItem, trackInfo);
	}
	
	@Override
	public final void onError(String message, int err) {
		// Other error codes are ignored and leave errorMessage unchanged.
		if(err == -3 || err == -1) {
			activity.errorMessage = message;
		}
	}	
}
