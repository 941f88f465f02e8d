/*
 * Forwards each TrackInfoLoader result to the owner's onTrackInfoReceived together with the item
 * that was asked about. On error, only codes -1 and -3 store the message in trackInfoError; other
 * codes are ignored.
 */
package com.tellera.radio.costarica;

final class TrackResultListener implements TrackInfoLoader.TrackListener {
	private final
		Shoutcastradio_1581536426_dc4b35f0f3 radioApp;
	private final AudioItem askedForTrackInfo;

	TrackResultListener(final Shoutcastradio_1581536426_dc4b35f0f3 app, final AudioItem item) {
		radioApp = app;
		askedForTrackInfo = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo2 trackInfo) {
		radioApp.onTrackInfoReceived(askedForTrackInfo, trackInfo);
	}

	@Override
	public final void onError(final String message, final int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			radioApp.trackInfoError = message;
		}
	}
}
