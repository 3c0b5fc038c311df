package com.elvitec.adapter;

// a frame: its picture, its icon, and its photo window as parts of the frame's size
public class FrameItem {

    public String fileName;
    public String thumbName;
    public float left;
    public float top;
    public float width;
    public float height;

    public FrameItem(String fileName, String thumbName, float left, float top, float width, float height) {
        this.fileName = fileName;
        this.thumbName = thumbName;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
