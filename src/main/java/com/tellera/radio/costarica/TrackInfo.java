package com.tellera.radio.costarica;

/**
 * The track now playing on a stream, made from its StreamTitle ("Artist - Title"). Fields the
 * stream says nothing about are "".
 */
public class TrackInfo
{
    public String artist = "";
    public String title = "";
    public String album = "";
    public String genre = "";
    public String song = "";
    public String artUrl = "";
    public String searchUrl = "";
    public String year = "";

    public TrackInfo(TrackInfo2 info)
    {
        song = info.streamTitle;
        genre = (info.genre != null) ? info.genre : "";
        int dash = song.indexOf(" - ");
        if (dash >= 0)
        {
            artist = song.substring(0, dash).trim();
            title = song.substring(dash + 3).trim();
        }
        else
        {
            title = song.trim();
        }
    }
}

/**
 * Takes the track info that a station's lookup found. Declared here because the first commit's
 * TrackInfoListener.java holds another station's class of that name, which stays out of the build.
 */
interface TrackInfoListener
{
    void onTrackInfo(TrackInfo info);
}
