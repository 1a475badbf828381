/*
 * Plain mutable holder for one track; Audioplayer plays a type of "stream" straight from its url
 * and downloads any other type first.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * One track of a playlist: its title, the url it is fetched from, a description and its type
 * ("file" or "stream").
 */
public class AudioItem {
    public String title;
    public String url;
    public String description;
    public String type;

    public AudioItem(String title, String url, String description, String type) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.type = type;
    }
}
