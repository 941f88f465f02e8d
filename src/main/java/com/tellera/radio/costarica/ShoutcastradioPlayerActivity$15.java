/*
 * Listens to a downloader for one audio item. Track info goes to the activity's
 * onTrackInfoReceived together with that item, and some error messages are kept in the activity's
 * streamError.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioPlayerActivity$15 implements Downloader.TrackListener
{
    final ShoutcastradioPlayerActivity this$0;
    final AudioItem val$item;
    
    ShoutcastradioPlayerActivity$15(final ShoutcastradioPlayerActivity activity, final AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo2) {
        ShoutcastradioPlayerActivity.onTrackInfoReceived(this.this$0, this.val$item, trackInfo2);
    }
    
    @Override
    public final void onError(final String message, final int n) {
        // Only codes -3 and -1 store the message; any other code is ignored and leaves streamError
        // as it was.
        if (n == -3 || n == -1) {
            this.this$0.streamError = message;
        }
    }
}
