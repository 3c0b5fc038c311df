/*
 * Static helpers for the collage screens. The view builders all go through MediaUtils:
 * createTopFrame and createRightFrame pass a new FrameLayout to MediaUtils.place with top-centre
 * or top-right gravity, and the other builders call a MediaUtils factory directly. The class also
 * copies asset folders to storage and loads bitmaps from assets or files.
 */
package com.elvitec.collagephoto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.bitmaputil.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Gives the same result as createTopFrameLayout, because both call
     * MediaUtils.createTopFrameLayout.
     */
    public static FrameLayout createFrameLayout(Context c, int x, int y, int w, int h) {
        return MediaUtils.createTopFrameLayout(c, x, y, w, h);
    }

    public static FrameLayout createTopFrameLayout(Context c, int x, int y, int w, int h) {
        return MediaUtils.createTopFrameLayout(c, x, y, w, h);
    }

    public static FrameLayout createTopFrame(Context c, int x, int y, int w, int h) {
        return MediaUtils.place(new FrameLayout(c), Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y, w, h);
    }

    public static FrameLayout createBottomFrame(Context c, int x, int y, int w, int h) {
        return MediaUtils.createBottomCenterFrameLayout(c, x, y, w, h);
    }

    public static FrameLayout createRightFrame(Context c, int x, int y, int w, int h) {
        return MediaUtils.place(new FrameLayout(c), Gravity.RIGHT | Gravity.TOP, x, y, w, h);
    }

    public static FrameLayout createCenteredView(Context c, int x, int y, int w, int h) {
        return MediaUtils.createCenteredFrameLayout(c, x, y, w, h);
    }

    public static ImageView createImageView(Context c, int x, int y, int w, int h) {
        return MediaUtils.createImageView(c, x, y, w, h);
    }

    public static ImageView createTopLeftImageView(Context c, int x, int y, int w, int h) {
        return MediaUtils.createTopLeftImageView(c, x, y, w, h);
    }

    public static ImageView createCenteredImageView(Context c, int x, int y, int w, int h) {
        return MediaUtils.createCenteredImageView(c, x, y, w, h);
    }

    /**
     * Same as createCenteredImageView.
     */
    public static ImageView createCenterImageView(Context c, int x, int y, int w, int h) {
        return MediaUtils.createCenteredImageView(c, x, y, w, h);
    }

    public static ImageView createLeftImageView(Context c, int x, int y, int w, int h) {
        return MediaUtils.createLeftCenterImageView(c, x, y, w, h);
    }

    public static TextView createCenterTextView(Context c, int x, int y, int w, int h) {
        return MediaUtils.createCenteredTextView(c, x, y, w, h);
    }

    // copies the asset folder's files, and its sub-folders as folders, into dest
    public static void copyAssetsDir(Context context, AssetManager assets, String folder, String dest) throws IOException {
        MediaUtils.ensureDir(dest);
        // assets.list gives bare names, so path rebuilds the full asset path used for the folder
        // test and for open.
        for (String name : assets.list(folder)) {
            String path = folder + "/" + name;
            // An entry with children is taken as a folder and copied recursively into dest/name;
            // an entry with no children is copied as a file.
            if (assets.list(path).length > 0) {
                copyAssetsDir(context, assets, path, dest + "/" + name);
                continue;
            }
            File file = new File(dest, name);
            file.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks and writes only the n bytes each read filled. An
                // IOException reaches the caller after try-with-resources has closed both streams.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
    }

    public static Bitmap loadAssetBitmap(Context context, String name) {
        // A missing asset gives null instead of an exception, and so does data that BitmapFactory
        // cannot decode.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    // the picture file at most width wide, or null when it can't be decoded
    public static Bitmap loadScaledBitmap(File file, int width) {
        // file must not be null, since getPath is called on it before any check.
        return MediaUtils.decodeSampledBitmap(file.getPath(), width);
    }

    /**
     * Takes height before width and passes them on as width, height, so callers must give the
     * height first.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int height, int width) {
        return MediaUtils.scaleBitmap(bitmap, width, height);
    }
}
