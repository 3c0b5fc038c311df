package com.elvitec;

import com.elvitec.bitmaputil.MediaInfo;

public class ItemData {
    public String fileName;
    public String thumbUrl;
    public String path;
    public String label;
    public NamedIndex info;
    public MediaInfo download = null;

    public NamedSize item;

    public void clear() {
        fileName = null;
        thumbUrl = null;
        path = null;
        label = null;
        download = null;
        item = null;
        info = null;
    }

}
