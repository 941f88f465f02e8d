/*
 * Forwards downloader track info to the client together with its item. Status messages with codes
 * -3 or -1 are kept as the client's last status message.
 */
package com.tellera.radio.costarica;

final class AudioItemTrackListener implements Downloader.TrackListener {
	private final ShoutcastradioClient activity;
	private final AudioItem item;

	AudioItemTrackListener(ShoutcastradioClient activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		ShoutcastradioClient.onTrackInfoReceived(this.activity, this.item, info);
	}

	@Override
	public final void onStatus(String message, int code) {
		if ((code == -3) || (code == -1))
			this.activity.lastStatusMessage = message;
	}
}
