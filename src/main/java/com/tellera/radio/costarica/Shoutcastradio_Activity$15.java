/*
 * Forwards a downloader's track details for one audio item to the activity's static handler. On
 * error codes -3 or -1 it records the failing track URL on the activity.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_Activity$15 implements Downloader.TrackListener {
	final Shoutcastradio_Activity outer;
	final AudioItem audioItem;
	
	Shoutcastradio_Activity$15(Shoutcastradio_Activity outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}	

	@Override
	public final void onTrackInfo(TrackInfo2 trackDetails) {
		Shoutcastradio_Activity.onTrackInfoReceived(outer, audioItem, trackDetails);
	}

	@Override
	public final void onError(String trackUrl, int errorCode) {
		if ((errorCode == -3) ||
				(errorCode == -1)) {
			outer.failedTrackUrl = trackUrl;
		}
	}
}
