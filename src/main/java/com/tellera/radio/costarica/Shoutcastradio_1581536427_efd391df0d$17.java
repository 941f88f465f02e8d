/*
 * Shows the info dialog for one audio item with only its title and description and every track
 * field empty; unlike the TrackInfo listener, it prepares the dialog before setting the fields.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536427_efd391df0d$17 implements Runnable {
	final AudioItem audioItem;
	final Shoutcastradio_1581536427_efd391df0d outer;
	Shoutcastradio_1581536427_efd391df0d$17(final Shoutcastradio_1581536427_efd391df0d this$0,
			final AudioItem audioItem) {
		this.outer = this$0;
		this.audioItem = audioItem;
	}
	@Override
	public void run() {
		outer.removeDialog(3);
		outer.resetInfoDialog();
		outer.prepareInfoDialog();
		outer.itemName = audioItem.title;
		outer.infoArtist = "";
		outer.infoTitle = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.itemDescription = audioItem.description;
		outer.updateInfoDialog();
		outer.infoDialogShown = true;
		outer.showDialog(2);
	}
}
