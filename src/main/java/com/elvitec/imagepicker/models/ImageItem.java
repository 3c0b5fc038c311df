/*
 * Holds a picture's id, name, file path and whether it is selected, all public and mutable.
 */
package com.elvitec.imagepicker.models;

// a photo of the device's media store
public class ImageItem {

    public long id;
    public String name;
    public String path;
    public boolean selected;

    public ImageItem(long id, String name, String path, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
    }
}
