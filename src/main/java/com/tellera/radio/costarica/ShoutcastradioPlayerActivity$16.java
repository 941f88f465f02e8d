/*
 * Fills the activity's track fields for one audio item from looked-up track info, then refreshes
 * the display, marks the info as shown, updates the playback state and swaps dialog 3 for dialog
 * 2.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioPlayerActivity$16 implements TrackInfoListener
{
    final ShoutcastradioPlayerActivity this$0;
    final AudioItem val$item;
    
    ShoutcastradioPlayerActivity$16(final ShoutcastradioPlayerActivity activity, final AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        ShoutcastradioPlayerActivity.resetTrackInfo(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        // A null result still shows the item: artist, album and genre become empty strings, while
        // title and location always come from the item.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        }
        else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$item.url;
        ShoutcastradioPlayerActivity.refreshDisplay(this.this$0);
        // The flag is set after refreshDisplay has run but before updatePlaybackState, so only the
        // state update runs with it already true.
        this.this$0.trackInfoShown = true;
        ShoutcastradioPlayerActivity.updatePlaybackState(this.this$0);
        this.this$0.showDialog(2);
    }
}
