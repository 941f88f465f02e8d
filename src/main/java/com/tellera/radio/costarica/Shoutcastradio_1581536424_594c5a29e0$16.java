/*
 * Fills the activity's item and track fields from a track-info result and then shows dialog 2,
 * after removing dialog 3. A null result leaves artist, title and album as empty strings rather
 * than null.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536424_594c5a29e0$16 implements TrackInfoListener {
    final AudioItem audioItem;
    final Shoutcastradio_1581536424_594c5a29e0 activity;

    Shoutcastradio_1581536424_594c5a29e0$16(Shoutcastradio_1581536424_594c5a29e0 mainactivity, AudioItem audioItem) {
        this.activity = mainactivity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this.activity.removeDialog(3);
        // resetTrackInfo runs before any field is assigned, so whatever it sets is then
        // overwritten with this item's values.
        Shoutcastradio_1581536424_594c5a29e0.resetTrackInfo(this.activity);
        this.activity.itemTitle = this.audioItem.title;
        if (trackinfo != null) {
            this.activity.trackArtist = trackinfo.artist;
            this.activity.trackTitle = trackinfo.title;
            this.activity.trackAlbum = trackinfo.album;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
        }
        // The comment field is emptied whether or not a track was received.
        this.activity.trackComment = "";
        this.activity.itemDescription = this.audioItem.description;
        // All fields are filled before refreshDisplay and showDialog(2) run, so both see this item's
        // values.
        Shoutcastradio_1581536424_594c5a29e0.refreshDisplay(this.activity);
        // Set after refreshDisplay, so refreshDisplay still sees the earlier value, while
        // updatePlaybackState sees true.
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1581536424_594c5a29e0.updatePlaybackState(this.activity);
        this.activity.showDialog(2);
    }
}
