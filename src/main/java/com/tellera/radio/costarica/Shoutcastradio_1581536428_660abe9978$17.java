/*
 * Refreshes the activity for a station when no track info is used: removes dialog 3 and the
 * progress display, starts progress updates, sets the station name and genre from the audio item,
 * blanks all track fields, updates the views and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_660abe9978$17 implements Runnable {
	final Shoutcastradio_1581536428_660abe9978 activity;
	final AudioItem audioItem;

	Shoutcastradio_1581536428_660abe9978$17(Shoutcastradio_1581536428_660abe9978 shoutcastradio_1581536428_660abe9978, AudioItem audioItem) {
		this.activity = shoutcastradio_1581536428_660abe9978;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Shoutcastradio_1581536428_660abe9978.hideProgress(activity);
		Shoutcastradio_1581536428_660abe9978.startProgressUpdates(activity);
		activity.stationName = audioItem.title;
		activity.trackTitle = "";
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.stationGenre = audioItem.genre;
		Shoutcastradio_1581536428_660abe9978.updateTrackInfoViews(activity);
		activity.showController = true;
		activity.showDialog(2);
	}
}
