/*
 * Shows the info dialog for one station item when there are no track details. It removes dialog 3,
 * resets track info and fills the station title and subtitle from the item, with artist, title,
 * album and comment left empty. It then refreshes the display, marks track info available and
 * opens dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536430_8918e44a0e$17 implements Runnable {
	final Shoutcastradio_1581536430_8918e44a0e this$0;
	final AudioItem val$item;

	Shoutcastradio_1581536430_8918e44a0e$17(Shoutcastradio_1581536430_8918e44a0e shoutcastradio_1581536430_8918e44a0e, AudioItem audioitem)
	{
		this.this$0 = shoutcastradio_1581536430_8918e44a0e;
		this.val$item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Shoutcastradio_1581536430_8918e44a0e.resetTrackInfo(this$0);
		// Unlike the TrackInfo listener, playback state is updated here before the fields are
		// filled.
		Shoutcastradio_1581536430_8918e44a0e.updatePlaybackState(this$0);
		this$0.infoStationTitle = val$item.title;
		this$0.infoArtist = "";
		this$0.infoTitle = "";
		this$0.infoAlbum = "";
		this$0.infoComment = "";
		this$0.infoStationSubtitle = val$item.description;
		Shoutcastradio_1581536430_8918e44a0e.refreshDisplay(this$0);
		this$0.trackInfoAvailable = true;
		this$0.showDialog(2);
	}
}
