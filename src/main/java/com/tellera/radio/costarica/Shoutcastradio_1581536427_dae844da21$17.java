/*
 * Fills the owner's track-info fields for one AudioItem without any track info, then shows dialog
 * 2. Title and URL come from the item, and artist, album, genre and comment are all empty.
 */
package com.tellera.radio.costarica;

final class AudioItemInfoRunnable implements Runnable {

	final Shoutcastradio_1581536427_dae844da21 owner;
	final AudioItem item;

	AudioItemInfoRunnable(Shoutcastradio_1581536427_dae844da21 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Shoutcastradio_1581536427_dae844da21.resetTrackInfo(owner);
		// Here updatePlaybackState runs before the fields are set, unlike the listener, which calls it
		// after.
		Shoutcastradio_1581536427_dae844da21.updatePlaybackState(owner);
		owner.trackInfoTitle = this.item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoGenre = "";
		owner.trackInfoComment = "";
		owner.trackInfoUrl = this.item.url;
		Shoutcastradio_1581536427_dae844da21.refreshDisplay(owner);
		// Set only after refreshDisplay, just before the dialog is shown.
		owner.hasTrackInfo = true;
		owner.showDialog(2);
	}
}
