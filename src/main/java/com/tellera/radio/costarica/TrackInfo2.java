package com.tellera.radio.costarica;

/**
 * What a stream said about itself: the StreamTitle of its first metadata block ("" when it sends
 * none) and its icy-genre header.
 */
public class TrackInfo2
{
    public final String streamTitle;
    public final String genre;

    public TrackInfo2(String streamTitle, String genre)
    {
        this.streamTitle = streamTitle;
        this.genre = genre;
    }
}
