/*
 * When a track-info lookup finishes, closes dialog 3, stops the lookup, and copies the item's
 * title and description plus the result's artist, title and album into owner. A null result leaves
 * those three track fields empty. It then updates the display, refreshes controls and shows dialog
 * 2.
 */
package com.tellera.radio.costarica;

final class ShowTrackInfoListener implements TrackInfoListener {
	private final
		Shoutcastradio_1581536426_dc4b35f0f3 owner;
	private final AudioItem item;

	ShowTrackInfoListener(final Shoutcastradio_1581536426_dc4b35f0f3 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.cancelTrackInfoLookup();
		owner.itemTitle = item.title;
		
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackTitle = trackInfo.title;
			owner.trackAlbum = trackInfo.album;
		} else {
			owner.trackArtist = "";
			owner.trackTitle = "";
			owner.trackAlbum = "";
		}
		
		owner.trackComment = "";
		owner.itemDescription = item.description;
		owner.updateTrackInfo();
		owner.trackInfoVisible = true;
		owner.refreshControls();
		owner.showDialog(2);
	}
}
