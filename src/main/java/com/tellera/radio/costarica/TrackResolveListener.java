/*
 * Resolver listener that passes each result, together with the item it was created for, to the
 * activity's static handler.
 */
package com.tellera.radio.costarica;

final class TrackResolveListener implements TrackResolver.TrackListener {
    final Shoutcastradio_1581536427_68d062b793 activity;
    private final AudioItem item;

    TrackResolveListener(Shoutcastradio_1581536427_68d062b793 activity,
        AudioItem audioitem) {
      this.activity = activity;
      item = audioitem;
    }

    @Override public final void onResult(TrackInfo2 trackinfo2) {
      Shoutcastradio_1581536427_68d062b793.onTrackInfoReceived(activity, item, trackinfo2);
    }

    @Override public final void onError(String s, int i) {
      // Only these two codes keep the message in trackErrorMessage; any other error is dropped.
      if (i == -3 || i == -1) {
        activity.trackErrorMessage = s;
      }
    }
  }
