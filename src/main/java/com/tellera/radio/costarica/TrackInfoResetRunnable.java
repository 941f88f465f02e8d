package com.tellera.radio.costarica;

/**
 * A {@link Runnable} that clears the track info of
 * {@link Shoutcastradio_1581536429_cd835fd358}, keeping only the audio item's data,
 * and shows the track info dialog.
 */
final class TrackInfoResetRunnable implements Runnable
{
	final Shoutcastradio_1581536429_cd835fd358 activity;

	final AudioItem audioItem;

	TrackInfoResetRunnable(Shoutcastradio_1581536429_cd835fd358 activity, AudioItem audioItem)
	{
		super();

		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.stopTrackInfoRequest();
		activity.refreshTrackInfoDialog();
		activity.infoStationName = audioItem.title;
		// Only the station name and description remain; the other fields are cleared so no earlier
		// track's values are shown.
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoDescription = audioItem.description;
		activity.updateTrackInfoViews();
		// The flag is set before dialog 2 is shown.
		activity.trackInfoChanged = true;
		activity.showDialog(2);
	}
}
