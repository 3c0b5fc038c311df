/*
 * Static helpers shared by the screens: placing views in a FrameLayout by gravity and margins,
 * drawing a label over a view, file and zip work, reading URLs and content uris, and decoding,
 * scaling, cropping and capturing bitmaps. All create helpers go through place, so the margin
 * rules live in one spot. Most failures become null, 0, false or nothing, while unzip and readUrl
 * pass IOException on to the caller.
 */
package com.elvitec.bitmaputil;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MediaUtils {

    // views placed in a FrameLayout: x is the margin on the side the gravity names (left unless right), y the top margin (bottom for bottom gravity)
    public static <T extends View> T place(T view, int gravity, int x, int y, int width, int height) {
        // Gravity lives in these params, so it only takes effect while the parent is a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // Centre gravity also uses leftMargin, which shifts a centred view right by x; the
        // negative x or y used elsewhere moves it the other way.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) params.rightMargin = x; else params.leftMargin = x;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) params.bottomMargin = y; else params.topMargin = y;
        view.setLayoutParams(params);
        return view;
    }

    public static FrameLayout createTopFrameLayout(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), Gravity.TOP | Gravity.LEFT, x, y, w, h);
    }

    public static FrameLayout createCenteredFrameLayout(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), Gravity.CENTER, x, y, w, h);
    }

    public static FrameLayout createBottomCenterFrameLayout(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y, w, h);
    }

    public static LinearLayout createBottomLeftLinearLayout(Context c, int x, int y, int w, int h) {
        return place(new LinearLayout(c), Gravity.BOTTOM | Gravity.LEFT, x, y, w, h);
    }

    public static ImageView createImageView(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), Gravity.TOP | Gravity.LEFT, x, y, w, h);
    }

    public static ImageView createTopLeftImageView(Context c, int x, int y, int w, int h) {
        // Identical to createImageView.
        return createImageView(c, x, y, w, h);
    }

    public static ImageView createTopRightImageView(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), Gravity.TOP | Gravity.RIGHT, x, y, w, h);
    }

    public static ImageView createCenteredImageView(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), Gravity.CENTER, x, y, w, h);
    }

    public static ImageView createLeftCenterImageView(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), Gravity.LEFT | Gravity.CENTER_VERTICAL, x, y, w, h);
    }

    public static Button createCenteredButton(Context c, int x, int y, int w, int h) {
        return place(new Button(c), Gravity.CENTER, x, y, w, h);
    }

    public static TextView createLeftTextView(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), Gravity.TOP | Gravity.LEFT, x, y, w, h);
    }

    public static TextView createLeftCenterTextView(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), Gravity.LEFT | Gravity.CENTER_VERTICAL, x, y, w, h);
    }

    public static TextView createTopCenterTextView(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y, w, h);
    }

    public static TextView createCenteredTextView(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), Gravity.CENTER, x, y, w, h);
    }

    public static VideoView createCenteredVideoView(Context c, int x, int y, int w, int h) {
        return place(new VideoView(c), Gravity.CENTER, x, y, w, h);
    }

    // the word of a button that shows by its picture alone, drawn in white over the picture and shrunk to fit it
    public static void setLabel(View view, final String word) {
        // The text is measured inside draw from the current bounds, so the label follows the
        // view's size; any earlier foreground is replaced.
        view.setForeground(new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                // Bounds of 200 by 100 give size 45; if the word then measures 250, which is over
                // 180, the size becomes 45 × 180 / 250 = 32.4.
                paint.setTextSize(bounds.height() * 0.45f);
                float width = paint.measureText(word);
                if (width > bounds.width() * 0.9f) paint.setTextSize(paint.getTextSize() * bounds.width() * 0.9f / width);
                // ascent is negative and descent positive, so subtracting their half-sum puts the
                // middle of the glyphs on the vertical centre.
                canvas.drawText(word, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }

    public static void ensureDir(String path) {
        // Creates any missing parents; the result is not checked, and an existing directory is
        // left as it is.
        new File(path).mkdirs();
    }

    public static boolean fileExists(String path) {
        // A null path counts as absent.
        return path != null && new File(path).exists();
    }

    public static void deleteRecursively(File file) {
        // listFiles is null for a plain file or an unreadable directory, which ends the recursion;
        // children go first because a non-empty directory can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    // the file's text, or null when it can't be read
    public static String readFile(Context context, String path) {
        try {
            // Reads the whole file into memory and decodes it as UTF-8.
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFile(Context context, String path, String data) {
        // Overwrites any existing file; write errors are dropped, so the caller can't tell whether
        // the write happened.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException ignored) {
        }
    }

    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) return null;
        ensureDir(dir);
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // The format follows the extension: ".png" is lossless, and anything else is JPEG at
            // quality 100, including "a.PNG", because endsWith is case-sensitive.
            bitmap.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static void unzip(String zipPath, String dir) throws IOException {
        // Canonical form resolves ".." and links, so the prefix test below compares real
        // locations.
        File root = new File(dir).getCanonicalFile();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                // An entry named ../x resolves outside root and stops the unzip with IOException;
                // files written before it stay on disk.
                if (!out.toPath().startsWith(root.toPath())) throw new IOException("Bad zip entry " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created because an entry can arrive without its own directory entry.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // read returns -1 at the end of the current entry, and getNextEntry then moves
                    // to the next one.
                    for (int n; (n = zip.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
            }
        }
    }

    // the body of a GET request
    public static String readUrl(String url) throws IOException {
        // Only spaces are percent-encoded; every other character is sent as given.
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // The body is decoded as UTF-8 whatever the server declares.
            return out.toString("UTF-8");
        }
    }

    public static String timestamp() {
        // Milliseconds since the epoch, used for file names; two calls in the same millisecond
        // give the same text.
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean assetExists(Context context, String path) {
        try {
            // Opening the asset is the test, and the stream is closed straight away.
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // a file path for a file or media-store uri
    public static String getPathFromUri(Context context, Uri uri) {
        // file uris already carry the path, so no query is needed.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Takes the DATA column of the first row; with no cursor or no row, the uri's own path
            // is returned.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return uri.getPath();
    }

    // the video's length in milliseconds, 0 when unknown
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing duration makes parseLong throw, which, like any other failure, returns 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Releasing in finally frees the retriever on every path; errors from release
                // itself are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // the picture at most maxSize on its longer side, or null when it can't be decoded
    public static Bitmap decodeSampledBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) return bitmap;
        // Integer arithmetic keeps the aspect ratio: 1500 by 1125 with maxSize 1000 becomes 1000
        // by 750.
        return scaleBitmap(bitmap, bitmap.getWidth() * maxSize / longer, bitmap.getHeight() * maxSize / longer);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return BitmapScaler.scaleBitmap(bitmap, width, height);
    }

    public static Bitmap cropToSquare(Bitmap bitmap) {
        if (bitmap == null) return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Centred crop: 400 by 300 gives a 300 square starting at x 50.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    public static Bitmap cropToSquare(ImageView view) {
        return cropToSquare(captureView(view));
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already-recycled bitmaps.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    public static Bitmap captureView(View view) {
        // At least 1 by 1, so a view not yet laid out still yields a bitmap instead of an
        // exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
