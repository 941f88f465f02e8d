/*
 * Shows the item's title and description with every track field left empty, mirroring
 * ShowTrackInfoListener without a lookup result. Here refreshControls runs before the fields are
 * set and trackInfoVisible becomes true.
 */
package com.tellera.radio.costarica;

final class ShowTrackInfoRunnable implements Runnable {
	private final
		Shoutcastradio_1581536426_dc4b35f0f3 owner;
	private final AudioItem item;

	ShowTrackInfoRunnable(final Shoutcastradio_1581536426_dc4b35f0f3 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.cancelTrackInfoLookup();
		owner.refreshControls();
		owner.itemTitle = item.title;
		owner.trackArtist = "";
		owner.trackTitle = "";
		owner.trackAlbum = "";
		owner.trackComment = "";
		owner.itemDescription = item.description;
		owner.updateTrackInfo();
		owner.trackInfoVisible = true;
		owner.showDialog(2);
	}
}
