/*
 * Shows the track info dialog for one AudioItem without lookup data: it closes the waiting dialog,
 * stops the lookup and fills the fields from the item's title and description only.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_ca14f0770a$17 implements Runnable {
	Shoutcastradio_1581536425_ca14f0770a$17(
		Shoutcastradio_1581536425_ca14f0770a shoutcastradio_1581536425_ca14f0770a,
		AudioItem audioItem
	) {
		this.owner = shoutcastradio_1581536425_ca14f0770a;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
			owner.removeDialog(3);
			owner.stopTrackInfoLookup();
			// Here prepareTrackInfoDialog runs before the fields are set, not after
			// updateTrackInfoFields.
			owner.prepareTrackInfoDialog();
			owner.infoTitle = audioItem.title;
			owner.infoArtist = "";
			owner.infoSong = "";
			owner.infoAlbum = "";
			owner.infoComment = "";
			owner.infoDescription = audioItem.description;
			owner.updateTrackInfoFields();
			owner.trackInfoShown = true;
			owner.showDialog(2);
	}
	
	final Shoutcastradio_1581536425_ca14f0770a owner;
	final AudioItem audioItem;
}
