package com.elvitec.bitmaputil;

public class MediaInfo {

    public String title;
    public int index;

    public MediaInfo(String title, int index) {
        this.title = title;
        this.index = index;
    }
}
