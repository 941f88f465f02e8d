/*
 * Passes a finished stream track lookup to the owner, together with the AudioItem this listener
 * was created for. On an error it only records the message for the codes listed below and does
 * nothing else.
 */
package com.tellera.radio.costarica;

final class StreamResultListener implements TrackLookup.TrackListener {

	final Shoutcastradio_1581536429_898c5de4e8 owner;

	final AudioItem item;
	
	StreamResultListener(Shoutcastradio_1581536429_898c5de4e8 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 info) {
		owner.handleTrackLoaded(item, info);
	}

	@Override
	public final void onTrackError(String message, int errReason) {
		// only the error codes -3 and -1 keep their message for display
		if (errReason == -3 || errReason == -1) {
			owner.trackErrorMessage = message;
		}
	}
}
