/*
 * Receives track info for an item and copies its artist, album and genre into the owner's fields,
 * along with the item's title and URL, then shows dialog 2.
 */
package com.tellera.radio.costarica;

final class TrackInfoReceiver implements TrackInfoListener {
	
	final Shoutcastradio_1581536426_f947360656 owner;
	final AudioItem item;

	TrackInfoReceiver(final Shoutcastradio_1581536426_f947360656 owner,
					  final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackTitle = item.title;
		
		// A null result still shows the dialog, with empty strings in place of artist, album and
		// genre.
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		
		owner.trackComment = "";
		owner.trackLocation = item.url;
		owner.applyTrackInfoError();
		owner.trackInfoAvailable = true;
		owner.rememberTrackInfoDialog();
		owner.showDialog(2);
	}
}
