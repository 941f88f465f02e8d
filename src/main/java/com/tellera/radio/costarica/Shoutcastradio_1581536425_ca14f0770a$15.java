/*
 * Forwards stream info for one AudioItem to the owner, and records the error reason only when the
 * status is -3 or -1.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_ca14f0770a$15 implements Downloader.TrackListener {
	Shoutcastradio_1581536425_ca14f0770a$15(
		Shoutcastradio_1581536425_ca14f0770a shoutcastradio_1581536425_ca14f0770a,
		AudioItem audioItem
	) {
		this.owner = shoutcastradio_1581536425_ca14f0770a;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 streamInfo) {
			owner.handleStreamInfo(audioItem, streamInfo);
	}

	@Override
	public final void onError(String statusReason, int status) {
		// Any other status is ignored, so streamErrorMessage keeps its previous value.
		if (status == -3 || status == -1) {
			owner.streamErrorMessage = statusReason;
		}
	}
	
	final Shoutcastradio_1581536425_ca14f0770a owner;
	final AudioItem audioItem;
}
