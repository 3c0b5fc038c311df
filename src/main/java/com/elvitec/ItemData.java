/*
 * Holds the paths, index, size and media effect for one item as public mutable fields; clear sets
 * every field back to null so the object can be reused.
 */
package com.elvitec;

import com.elvitec.bitmaputil.MediaInfo;

public class ItemData {
    public String slideshowPath;
    public String videoPath;
    public String path;
    public String musicPath;
    public NamedIndex info;
    public MediaInfo effect = null;

    public NamedSize item;

    public void clear() {
        slideshowPath = null;
        videoPath = null;
        path = null;
        musicPath = null;
        effect = null;
        item = null;
        info = null;
    }

}
