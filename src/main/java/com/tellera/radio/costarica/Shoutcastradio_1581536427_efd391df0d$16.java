/*
 * Fills the outer object's info fields from a received TrackInfo for one audio item, removes
 * dialog 3 and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536427_efd391df0d$16 implements TrackInfoListener {
	final AudioItem audioItem;
	final Shoutcastradio_1581536427_efd391df0d outer;
	Shoutcastradio_1581536427_efd391df0d$16(final Shoutcastradio_1581536427_efd391df0d this$0,
			final AudioItem audioItem) {
		this.outer = this$0;
		this.audioItem = audioItem;
	}
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.resetInfoDialog();
		outer.itemName = audioItem.title;
		// A null TrackInfo still shows the dialog, with artist, title and album empty; the comment
		// is always cleared.
		if (null != trackInfo) {
			outer.infoArtist = trackInfo.artist;
			outer.infoTitle = trackInfo.title;
			outer.infoAlbum = trackInfo.album;
		} else {
			outer.infoArtist = "";
			outer.infoTitle = "";
			outer.infoAlbum = "";
		}
		outer.infoComment = "";
		outer.itemDescription = audioItem.description;
		outer.updateInfoDialog();
		outer.infoDialogShown = true;
		outer.prepareInfoDialog();
		outer.showDialog(2);
	}
}
