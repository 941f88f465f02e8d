/*
 * Receives the result of a track info lookup for one AudioItem. It closes the waiting dialog,
 * stops the lookup, fills the owner's info fields and shows the track info dialog.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_ca14f0770a$16 implements TrackInfoListener {
	Shoutcastradio_1581536425_ca14f0770a$16(
		Shoutcastradio_1581536425_ca14f0770a shoutcastradio_1581536425_ca14f0770a,
		final AudioItem audioItem
	) {
		this.owner = shoutcastradio_1581536425_ca14f0770a;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
			// 3: "getting track info" dialog, 2: track info dialog
			owner.removeDialog(3);
			owner.stopTrackInfoLookup();
			// A null result still shows the dialog, using the item's title and description and
			// leaving artist, song and album empty.
			if (trackInfo == null) {
				owner.infoTitle = audioItem.title;
				owner.infoArtist = "";
				owner.infoSong = "";
				owner.infoAlbum = "";
				owner.infoComment = "";
				owner.infoDescription = audioItem.description;
				owner.updateTrackInfoFields();
				owner.trackInfoShown = true;
				owner.prepareTrackInfoDialog();
				owner.showDialog(2);
			}
			else {
				owner.infoTitle = audioItem.title;
				owner.infoArtist = trackInfo.artist;
				owner.infoSong = trackInfo.song;
				owner.infoAlbum = trackInfo.album;
				// The comment field is cleared in both branches; only artist, song and album come
				// from the lookup.
				owner.infoComment = "";
				owner.infoDescription = audioItem.description;
				owner.updateTrackInfoFields();
				owner.trackInfoShown = true;
				owner.prepareTrackInfoDialog();
				owner.showDialog(2);
			}
	}
	
	final Shoutcastradio_1581536425_ca14f0770a owner;
	final AudioItem audioItem;
}
