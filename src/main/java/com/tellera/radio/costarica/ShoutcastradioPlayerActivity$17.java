/*
 * Fills the activity's track fields with only the item's title and URL, clearing artist, album,
 * genre and comment, then refreshes the display and swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioPlayerActivity$17 implements Runnable
{
    final ShoutcastradioPlayerActivity this$0;
    final AudioItem val$item;
    
    ShoutcastradioPlayerActivity$17(final ShoutcastradioPlayerActivity activity, final AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        ShoutcastradioPlayerActivity.resetTrackInfo(this.this$0);
        // Unlike the track-info listener, this updates the playback state before the fields are
        // filled and before trackInfoShown is set.
        ShoutcastradioPlayerActivity.updatePlaybackState(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$item.url;
        ShoutcastradioPlayerActivity.refreshDisplay(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
