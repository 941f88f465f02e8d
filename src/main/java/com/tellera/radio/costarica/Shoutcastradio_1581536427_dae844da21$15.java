package com.tellera.radio.costarica;

/**
 * Passes track info for one AudioItem to the owner through onTrackInfoReceived.
 */
final class AudioItemTrackListener implements Downloader.TrackListener {

	final Shoutcastradio_1581536427_dae844da21 owner;
	final AudioItem item;

	AudioItemTrackListener(Shoutcastradio_1581536427_dae844da21 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		Shoutcastradio_1581536427_dae844da21.onTrackInfoReceived(owner, this.item, info);
	}

	@Override
	public final void onError(String message, final int responseCode) {
		// Only these response codes keep their message
		switch (responseCode) {
		// Any other code leaves owner.errorMessage as it was.
		case -3:
		case -1:
			owner.errorMessage = message;
			break;
		default:
			break;
		}
	}
}
