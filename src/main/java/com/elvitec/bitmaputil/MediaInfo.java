/*
 * Pairs a title with a whole-number duration read from the effect list.
 */
package com.elvitec.bitmaputil;

public class MediaInfo {

    public String title;
    public int duration;

    public MediaInfo(String title, int duration) {
        this.title = title;
        this.duration = duration;
    }
}
