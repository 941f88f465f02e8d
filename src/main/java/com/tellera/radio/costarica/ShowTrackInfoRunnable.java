/*
 * Shows track info for one AudioItem from only its title and URL. It clears dialog 3 and the other
 * dialogs, refreshes the main layout, and empties artist, album, genre and comment. It then fills
 * the dialog texts and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class ShowTrackInfoRunnable implements Runnable {
    ShowTrackInfoRunnable(Shoutcastradio_1581536426_1405fa00b9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.removeDialogs();
        outer.updateMainLayout();
        outer.itemTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.itemUrl = item.url;
        outer.setDialogTexts();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
    final Shoutcastradio_1581536426_1405fa00b9 outer;
    final AudioItem item;
}
