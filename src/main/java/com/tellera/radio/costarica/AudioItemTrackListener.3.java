/*
 * Forwards each track downloaded for one fixed audio item to the activity. It keeps an error
 * message only for error codes -3 and -1.
 */
package com.tellera.radio.costarica;

final class AudioItemTrackListener implements Downloader.TrackListener {
	final Shoutcastradio_1581536432_cdad0898b6 activity;
	final AudioItem item;

	AudioItemTrackListener(Shoutcastradio_1581536432_cdad0898b6 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackReceived(TrackInfo2 track){
		 this.activity.handleReceivedTrack(item, track);
	}
	@Override
	public final void onError(String msg, int error){
		 // Any other error code is dropped, and trackErrorMessage keeps whatever value it already
		 // had.
		 if((error == -3) || (error == -1)){
			 this.activity.trackErrorMessage = msg;
		 }
	}
}
