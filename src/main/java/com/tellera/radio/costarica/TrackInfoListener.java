/*
 * Track-info callback that fills the activity's info fields and replaces dialog 3 with dialog 2.
 * The name and description come from the stored item; artist, title and album come from the
 * result, or are left empty when it is null.
 */
package com.tellera.radio.costarica;

final class TrackInfoListener implements TrackInfoCallback {
    final Shoutcastradio_1581536427_68d062b793 activity;
    private final AudioItem item;

    TrackInfoListener(Shoutcastradio_1581536427_68d062b793 activity,
        AudioItem audioitem) {
      this.activity = activity;
      item = audioitem;
    }

    @Override public final void onTrackInfo(TrackInfo trackinfo) {
      activity.removeDialog(3);
      Shoutcastradio_1581536427_68d062b793.resetTrackInfo(activity);
      activity.infoName = item.name;
      if(trackinfo != null) {
        activity.infoArtist = trackinfo.artist;
        activity.infoTitle = trackinfo.title;
        activity.infoAlbum = trackinfo.album;
      } else {
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
      }
      activity.infoComment = "";
      activity.infoDescription = item.description;
      Shoutcastradio_1581536427_68d062b793.refreshDisplay(activity);
      activity.infoReady = true;
      // Unlike ShowTrackInfoTask, this refreshes playback state after infoReady is set rather than
      // before the fields are filled.
      Shoutcastradio_1581536427_68d062b793.updatePlaybackState(activity);
      activity.showDialog(2);
    }
  }
