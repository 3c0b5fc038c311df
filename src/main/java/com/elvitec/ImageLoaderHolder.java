/*
 * Shows pictures in image views through Glide, each scaled to fit inside a size-by-size square.
 * getImageLoader makes a new holder on every call, and release empties Glide's memory cache for
 * its context.
 */
package com.elvitec;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvitec.bitmaputil.MediaUtils;

import java.io.File;

// loads pictures into views through Glide, from the app's assets, a file or a URL
public class ImageLoaderHolder {

    private final Context context;

    private ImageLoaderHolder(Context context) {
        this.context = context;
    }

    public static ImageLoaderHolder getImageLoader(Context context) {
        return new ImageLoaderHolder(context);
    }

    public void loadImage(String path, ImageView view, int size) {
        Uri uri = MediaUtils.assetExists(context, path) ? Uri.parse("file:///android_asset/" + path) : Uri.fromFile(new File(path));
        Glide.with(context).load(uri).override(size, size).fitCenter().into(view);
    }

    public void displayImage(String url, ImageView view, int size) {
        Glide.with(context).load(url).override(size, size).fitCenter().into(view);
    }

    public void release() {
        Glide.get(context).clearMemory();
    }
}
