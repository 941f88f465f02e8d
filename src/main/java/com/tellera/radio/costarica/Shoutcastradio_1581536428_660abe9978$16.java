/*
 * When track info arrives, removes dialog 3 and the progress display, fills the activity's station
 * and track fields from the audio item and the info, refreshes the views, starts progress updates
 * and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_660abe9978$16 implements TrackInfoListener {
	final Shoutcastradio_1581536428_660abe9978 activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1581536428_660abe9978$16(Shoutcastradio_1581536428_660abe9978 shoutcastradio_1581536428_660abe9978, AudioItem audioItem) {
		this.activity = shoutcastradio_1581536428_660abe9978;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Shoutcastradio_1581536428_660abe9978.hideProgress(activity);
		activity.stationName = audioItem.title;
		// Null info blanks title, artist and album instead of keeping the previous track's values;
		// the year is blanked in both cases.
		if(trackInfo != null) {
			activity.trackTitle = trackInfo.title;
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
		} else {
			activity.trackTitle = "";
			activity.trackArtist = "";
			activity.trackAlbum = "";
		}
		activity.trackYear = "";
		activity.stationGenre = audioItem.genre;
		Shoutcastradio_1581536428_660abe9978.updateTrackInfoViews(activity);
		activity.showController = true;
		Shoutcastradio_1581536428_660abe9978.startProgressUpdates(activity);
		activity.showDialog(2);
	}
}
