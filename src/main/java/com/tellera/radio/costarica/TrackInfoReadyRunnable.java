/*
 * Does the same update as the info listener when no track info is available: item title and URL
 * are kept, the other fields are cleared, and album art loading starts before they are set.
 */
package com.tellera.radio.costarica;

final class TrackInfoReadyRunnable implements Runnable {

	final Shoutcastradio_1581536427_3e10ed8e33 outer;
	final AudioItem item;
	
	TrackInfoReadyRunnable(Shoutcastradio_1581536427_3e10ed8e33 service, AudioItem item) {
	    outer = service;
	    this.item = item;
	}


	@Override
	public final void run() {
	    outer.removeDialog(0x3);
	    outer.removeErrorNotification();
	    outer.loadAlbumArt();
	    outer.trackInfoName = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoTitle = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoNotes = "";
		outer.trackInfoUrl = item.url;
	    outer.addTrackInfoNotification();
	    outer.trackInfoReady = true;
	    outer.showDialog(0x2);
	}

}
