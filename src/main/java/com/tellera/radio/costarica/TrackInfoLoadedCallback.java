/*
 * Copies a track-info result into the activity's info fields and then shows it. The station name
 * and description always come from the audio item, while artist, title and album come from the
 * TrackInfo, or become empty strings when it is null. It then clears the comment, updates the
 * views, marks the info as changed, refreshes the dialog and shows dialog 2.
 */
package com.tellera.radio.costarica;

/**
 * A {@link TrackInfoListener} that fills in the track info of
 * {@link Shoutcastradio_1581536429_cd835fd358} and shows the track info dialog.
 */
final class TrackInfoLoadedCallback implements TrackInfoListener
{
	final Shoutcastradio_1581536429_cd835fd358 activity;

	final AudioItem audioItem;

	TrackInfoLoadedCallback(Shoutcastradio_1581536429_cd835fd358 activity, AudioItem audioItem)
	{
		super();

		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		activity.stopTrackInfoRequest();
		activity.infoStationName = audioItem.title;
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoTitle = trackInfo.title;
			activity.infoAlbum = trackInfo.album;
		} else
		{
			activity.infoArtist = "";
			activity.infoTitle = "";
			activity.infoAlbum = "";
		}

		activity.infoComment = "";
		activity.infoDescription = audioItem.description;
		activity.updateTrackInfoViews();
		activity.trackInfoChanged = true;
		activity.refreshTrackInfoDialog();
		activity.showDialog(2);
	}
}
