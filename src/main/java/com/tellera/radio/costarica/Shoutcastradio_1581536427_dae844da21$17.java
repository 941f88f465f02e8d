package com.tellera.radio.costarica;

/**
 * Fallback that shows only the item's title and url, with every other field blank.
 */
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
		Shoutcastradio_1581536427_dae844da21.access$5200(owner);
		// Here access$5400 runs before the fields are set, unlike the listener, which calls it
		// after.
		Shoutcastradio_1581536427_dae844da21.access$5400(owner);
		owner.trackInfoTitle = this.item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoGenre = "";
		owner.trackInfoComment = "";
		owner.trackInfoUrl = this.item.url;
		Shoutcastradio_1581536427_dae844da21.access$5000(owner);
		owner.hasTrackInfo = true;
		owner.showDialog(2);
	}
}
