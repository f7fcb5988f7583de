package com.braveto.w22.utils;

/**
 * A track from MediaStore for the run screen's player. songImage is the album-art file path, or
 * null when the album has none.
 */
public class Song {

    private long id;
    private String title;
    private String artist;
    private String songImage;

    public Song(long id, String title, String artist, String songImage) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.songImage = songImage;
    }

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getSongImage() {
        return songImage;
    }
}
