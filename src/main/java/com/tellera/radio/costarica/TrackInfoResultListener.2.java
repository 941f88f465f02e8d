/*
 * Takes a TrackInfo for one AudioItem and fills the owner's track fields. The title and
 * description come from the item, and artist, album and genre come from the info, or are set empty
 * when it is null. Notes are always cleared. It then shows the album art, refreshes the views and
 * opens dialog 2 in place of dialog 3.
 */
package com.tellera.radio.costarica;

final class TrackInfoResultListener implements TrackInfoListener {

	final Shoutcastradio_1581536429_898c5de4e8 owner;

	final AudioItem item;
	
	TrackInfoResultListener(Shoutcastradio_1581536429_898c5de4e8 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		
		owner.destroyAlbumArt();
		
		owner.trackTitle = item.title;
		
		if (info != null) {
			owner.trackArtist = info.artist;
			owner.trackAlbum = info.album;
			owner.trackGenre = info.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		
		owner.trackNotes = "";
		owner.trackDescription = item.description;
		
		owner.doShowAlbumArt();
		owner.trackInfoShown = true;
		
		owner.updateTrackViews();
		owner.showDialog(2);
	}
}
