/*
 * Passes downloaded track details to the owner's dialog and stores the error message for only two
 * error codes.
 */
package com.tellera.radio.costarica;

final class TrackResultListener implements Downloader.TrackListener {
	
	final Shoutcastradio_1581536426_f947360656 owner;
	final AudioItem item;
	
	TrackResultListener(final Shoutcastradio_1581536426_f947360656 owner,
						final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo2 result) {
		owner.showTrackInfoDialog(item, result);
	}
	
	@Override
	public final void onError(final String msg, final int errorCode) {
		// Only codes -3 and -1 store the message in owner.trackInfoError; any other code is
		// ignored, and onError shows nothing itself.
		switch (errorCode) {
			case -3 :
			case -1 : {
				owner.trackInfoError = msg;
				break;
			}
		}
	}
}
