/*
 * Opens the info dialog for an item that has no track details. Dialog 3 is removed, and artist,
 * title, album and extra are blanked. Only the item's title and description are shown when dialog
 * 2 opens.
 */
package com.tellera.radio.costarica;

final class AudioItemTrackInfoRunnable implements Runnable {
	private final ShoutcastradioClient activity;
	private final AudioItem item;

	AudioItemTrackInfoRunnable(ShoutcastradioClient activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		ShoutcastradioClient.resetTrackInfo(this.activity);
		ShoutcastradioClient.updatePlaybackState(this.activity);
		this.activity.infoItemTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoTitle = "";
		this.activity.infoAlbum = "";
		this.activity.infoExtra = "";
		this.activity.infoItemDescription = this.item.description;
		ShoutcastradioClient.refreshDisplay(this.activity);
		this.activity.infoDialogPending = true;
		this.activity.showDialog(2);
	}
}
