/*
 * Runs when a track-info lookup finishes: dialog 3 is removed, the client's info fields are reset
 * and refilled from the item and the loaded info, the display and playback state are updated, and
 * dialog 2 is shown.
 */
package com.tellera.radio.costarica;

final class AudioItemTrackInfoListener implements TrackInfoListener {
	private final ShoutcastradioClient activity;
	private final AudioItem item;

	AudioItemTrackInfoListener(ShoutcastradioClient activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		this.activity.removeDialog(3);
		ShoutcastradioClient.resetTrackInfo(this.activity);
		this.activity.infoItemTitle = this.item.title;
		// A null info still opens the dialog, with artist, title and album left blank.
		if (info != null) {
			this.activity.infoArtist = info.artist;
			this.activity.infoTitle = info.title;
			this.activity.infoAlbum = info.album;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoTitle = "";
			this.activity.infoAlbum = "";
		}
		this.activity.infoExtra = "";
		this.activity.infoItemDescription = this.item.description;
		ShoutcastradioClient.refreshDisplay(this.activity);
		this.activity.infoDialogPending = true;
		ShoutcastradioClient.updatePlaybackState(this.activity);
		this.activity.showDialog(2);
	}
}
