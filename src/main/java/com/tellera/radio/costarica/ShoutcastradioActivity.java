/*
 * Routes this screen's track info between listener objects, its stored fields and StationActivity.
 * newTrackListener creates a $15 listener for each item. onTrackInfoReceived passes incoming info
 * to deliverTrackInfo together with $16, $17 and $18, and refreshDisplay copies six of the fields
 * into setTrackInfoText. Each static helper takes the activity explicitly and calls exactly one
 * base-class method. Playlist handling stays with the base class.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class ShoutcastradioActivity extends StationActivity
{
    String trackInfoError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackDescription;
    boolean trackDialogRequested;

    static void onTrackInfoReceived(ShoutcastradioActivity activity, AudioItem item, TrackInfo2 info)
    {
        // $16 and $17 are built with the item as well as the activity, while $18 is given only the
        // activity.
        activity.deliverTrackInfo(info, new ShoutcastradioActivity$16(activity, item),
                                  new ShoutcastradioActivity$17(activity, item),
                                  new ShoutcastradioActivity$18(activity));
    }

    static void resetTrackInfo(ShoutcastradioActivity activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(ShoutcastradioActivity activity)
    {
        // Arguments are positional: title, artist, album, year, comment, then description.
        // trackInfoError and trackDialogRequested are left out.
        activity.setTrackInfoText(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackYear,
                                  activity.trackComment, activity.trackDescription);
    }

    static void updatePlaybackState(ShoutcastradioActivity activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new ShoutcastradioActivity$15(this, item);
    }
}
