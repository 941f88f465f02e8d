/*
 * Feeds this player screen's track info through listener classes $15 to $18, its info fields and
 * StationActivity's methods. newTrackListener gives each item its own $15 listener, and
 * onTrackInfoReceived hands the result to deliverTrackInfo with the other three. refreshDisplay
 * pushes the stored strings into setTrackInfoText. The static helpers take the activity as a
 * parameter and each forwards to one base-class method. Playlist loading is not overridden here.
 */
package com.tellera.radio.costarica;

/**
 * A station screen. Its PlaylistManager is PlaylistManager; its own listener classes put its track
 * info into the fields below, which dialog 2 shows.
 */
public class ShoutcastradioPlayerActivity extends StationActivity
{
    String streamError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackLocation;
    boolean trackInfoShown;

    static void onTrackInfoReceived(ShoutcastradioPlayerActivity activity, AudioItem item, TrackInfo2 info)
    {
        // Only $16 and $17 receive the item; $18 is constructed from the activity alone.
        activity.deliverTrackInfo(info, new ShoutcastradioPlayerActivity$16(activity, item),
                                  new ShoutcastradioPlayerActivity$17(activity, item),
                                  new ShoutcastradioPlayerActivity$18(activity));
    }

    static void resetTrackInfo(ShoutcastradioPlayerActivity activity)
    {
        activity.endTrackInfoLookup();
    }

    static void refreshDisplay(ShoutcastradioPlayerActivity activity)
    {
        // The slot order is title, artist, album, genre, comment, location; streamError and
        // trackInfoShown are not read here.
        activity.setTrackInfoText(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre,
                                  activity.trackComment, activity.trackLocation);
    }

    static void updatePlaybackState(ShoutcastradioPlayerActivity activity)
    {
        activity.showNowPlaying();
    }

    @Override
    Downloader.TrackListener newTrackListener(AudioItem item)
    {
        return new ShoutcastradioPlayerActivity$15(this, item);
    }
}
