/*
 * Shows track details built only from an AudioItem's title and description, with artist, album,
 * genre and notes left blank. It removes the owner's dialog 3, refreshes the art and views, marks
 * the info as shown, then opens dialog 2.
 */
package com.tellera.radio.costarica;

final class ShowTrackInfoRunnable implements Runnable {

	final Shoutcastradio_1581536429_898c5de4e8 owner;
	
	final AudioItem item;

	ShowTrackInfoRunnable(Shoutcastradio_1581536429_898c5de4e8 owner, AudioItem requestedItem) {
		this.owner = owner;
		item = requestedItem;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		
		owner.destroyAlbumArt();
		owner.updateTrackViews();
		
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackNotes = "";
		owner.trackDescription = item.description;
		
		owner.doShowAlbumArt();
		owner.trackInfoShown = true;
		
		owner.showDialog(2);
	}

}
