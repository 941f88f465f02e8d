/*
 * Fills the owner's track fields from the audio item only (title and URL, with the other fields
 * blank), then removes dialog 3 and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class ShowTrackInfoTask implements Runnable {

	final Shoutcastradio_1581536426_f947360656 owner;
	final AudioItem item;
	
	ShowTrackInfoTask(final Shoutcastradio_1581536426_f947360656 owner,
					  final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.rememberTrackInfoDialog();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackLocation = item.url;
		owner.applyTrackInfoError();
		owner.trackInfoAvailable = true;
		owner.showDialog(2);
	}
}
