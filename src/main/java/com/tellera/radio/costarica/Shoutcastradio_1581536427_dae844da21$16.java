/*
 * Fills the owner's track-info fields for one AudioItem when its track info arrives, then shows
 * dialog 2. Title and URL come from the item. Artist, album and genre come from trackInfo, or are
 * empty when trackInfo is null, and the comment is cleared.
 */
package com.tellera.radio.costarica;

final class AudioItemTrackInfoListener implements TrackInfoListener {

	final Shoutcastradio_1581536427_dae844da21 owner;
	final AudioItem item;

	AudioItemTrackInfoListener(Shoutcastradio_1581536427_dae844da21 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 waits for the track info, dialog 2 shows it
		owner.removeDialog(3);
		Shoutcastradio_1581536427_dae844da21.resetTrackInfo(owner);
		owner.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoGenre = trackInfo.genre;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoGenre = "";
		}
		owner.trackInfoComment = "";
		owner.trackInfoUrl = this.item.url;
		Shoutcastradio_1581536427_dae844da21.refreshDisplay(owner);
		// Set after refreshDisplay but before updatePlaybackState and the dialog, so those two see
		// it as true.
		owner.hasTrackInfo = true;
		Shoutcastradio_1581536427_dae844da21.updatePlaybackState(owner);
		owner.showDialog(2);
	}
}
