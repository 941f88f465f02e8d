package com.tellera.radio.costarica;

/**
 * One playlist entry, made from the playlist arrays (file, title, description, track type).
 */
public class AudioItem
{
    public String title;
    public String description;
    public String url;
    public String type;
    /** Read by some station screens' track-info listeners; the playlist arrays do not fill them. */
    public String genre;
    public String purchaseUrl;

    public AudioItem(String url, String title, String description, String type)
    {
        this.url = url;
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
