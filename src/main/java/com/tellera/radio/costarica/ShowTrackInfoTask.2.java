/*
 * Runnable that shows an item's details without fetched track info. It clears the activity's info
 * fields, fills only the name and description from the item, refreshes the display, marks the info
 * ready and replaces dialog 3 with dialog 2.
 */
package com.tellera.radio.costarica;

final class ShowTrackInfoTask implements Runnable {
    final Shoutcastradio_1581536427_68d062b793 activity;
    private final AudioItem item;

    ShowTrackInfoTask(Shoutcastradio_1581536427_68d062b793 activity,
        AudioItem audioitem) {
      this.activity = activity;
      item = audioitem;
    }

    public final void run() {
      activity.removeDialog(3);
      Shoutcastradio_1581536427_68d062b793.resetTrackInfo(activity);
      Shoutcastradio_1581536427_68d062b793.updatePlaybackState(activity);
      activity.infoName = item.name;
      activity.infoArtist = "";
      activity.infoTitle = "";
      activity.infoAlbum = "";
      activity.infoComment = "";
      activity.infoDescription = item.description;
      Shoutcastradio_1581536427_68d062b793.refreshDisplay(activity);
      // Set only after every info field has been written and the display refreshed.
      activity.infoReady = true;
      activity.showDialog(2);
    }
  }
