/*
 * On track info for one AudioItem, fills the owner's track fields: name and URL from the item,
 * artist, title and album from the info, or empty strings when the info is null.
 */
package com.tellera.radio.costarica;

final class TrackInfoReadyListener implements TrackInfoListener {
	final Shoutcastradio_1581536427_3e10ed8e33 outer;
	final AudioItem item;
	
	TrackInfoReadyListener(Shoutcastradio_1581536427_3e10ed8e33 service, AudioItem item) {
	    outer = service;
	    this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(0x3);
	    outer.removeErrorNotification();
		outer.trackInfoName = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoTitle = trackInfo.title;
			outer.trackInfoAlbum = trackInfo.album;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoTitle = "";
			outer.trackInfoAlbum = "";
		}
		outer.trackInfoNotes = "";
		outer.trackInfoUrl = item.url;
		// The fields are filled before the notification, the ready flag and dialog 0x2, so all of
		// these see the new values.
		outer.addTrackInfoNotification();
	    outer.trackInfoReady = true;
	    outer.loadAlbumArt();
		outer.showDialog(0x2);
	}
}
