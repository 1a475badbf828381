/*
 * Parses an ID3v1 tag from raw file bytes into text fields, mapping the one-byte genre code to a
 * name through GENRES.
 */
package com.ixtevia.DjDanceMonkey;

import java.io.UnsupportedEncodingException;

/**
 * A track's ID3v1 tag: the last 128 bytes of an MP3 file, starting with "TAG".
 */
public class TrackInfo {
    static final int TAG_SIZE = 128;

    /**
     * Genre names by code, codes 0 to 79; any higher code gives an empty genre.
     */
    private static final String[] GENRES = {"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk",
            "Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae",
            "Rock", "Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack",
            "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical",
            "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass",
            "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic",
            "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock",
            "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American",
            "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi", "Tribal",
            "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock"};

    public String title;
    public String artist;
    public String album;
    public String year;
    public String comment;
    public String genre;

    /** Reads the tag from a file's last 128 bytes; null when they hold no tag. */
    static TrackInfo fromTag(byte[] data) {
        // The tag is taken from the end of the array: for a 1000-byte array it spans indexes 872
        // to 999; arrays shorter than 128 bytes give null.
        int start = data.length - TAG_SIZE;
        if (start < 0 || data[start] != 'T' || data[start + 1] != 'A' || data[start + 2] != 'G') return null;
        TrackInfo info = new TrackInfo();
        // Fixed layout after the three marker bytes: title 30, artist 30, album 30, year 4,
        // comment 30, genre 1, which fills 128.
        info.title = text(data, start + 3, 30);
        info.artist = text(data, start + 33, 30);
        info.album = text(data, start + 63, 30);
        info.year = text(data, start + 93, 4);
        info.comment = text(data, start + 97, 30);
        // Masking makes the byte unsigned: a stored 0xFF reads as 255, past the table, so genre
        // becomes empty.
        int genre = data[start + 127] & 0xFF;
        info.genre = genre < GENRES.length ? GENRES[genre] : "";
        return info;
    }

    /** A fixed-width ISO-8859-1 field, ending at its first NUL, without trailing spaces. */
    private static String text(byte[] data, int offset, int length) {
        // Stops at the first zero byte or the field's width, whichever comes first, so padding
        // after a NUL is dropped.
        int end = offset;
        while (end < offset + length && data[end] != 0) end++;
        try {
            return new String(data, offset, end - offset, "ISO-8859-1").trim();
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is one of the charsets every Java platform must support, so this cannot
            // happen.
            throw new AssertionError(e);
        }
    }
}
