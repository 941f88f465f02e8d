package com.tellera.radio.costarica;

final class Shoutcastradio_1581536424_594c5a29e0$17 implements Runnable {
    final AudioItem audioItem;
    final Shoutcastradio_1581536424_594c5a29e0 activity;

    Shoutcastradio_1581536424_594c5a29e0$17(Shoutcastradio_1581536424_594c5a29e0 mainactivity, AudioItem audioItem) {
        this.activity = mainactivity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Same result as a null track in the other listener, but here updatePlaybackState runs before the
        // fields are filled and before showingTrackInfo is set.
        this.activity.removeDialog(3);
        Shoutcastradio_1581536424_594c5a29e0.resetTrackInfo(this.activity);
        Shoutcastradio_1581536424_594c5a29e0.updatePlaybackState(this.activity);
        this.activity.itemTitle = this.audioItem.title;
        // Track fields are blanked, so only the item's own title and description appear.
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.itemDescription = this.audioItem.description;
        Shoutcastradio_1581536424_594c5a29e0.refreshDisplay(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
