package com.elvitec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

// helpers shared by the tests: waiting for background work and tapping views
public class AppTestSupport {

    // the content server stand-in on loopback with the sample folder; the app is pointed at it
    public static ContentServer startServer() throws Exception {
        // Port 0 lets the system choose a free port.
        ContentServer server = new ContentServer(new File("stubs/sample"), 0);
        server.start();
        // Must be set before the app makes its first request.
        AppConfig.serverUrl = server.url();
        return server;
    }

    // starts the app as a new user: the menu asks for storage, which is granted, and the bundled frames and themes are copied
    public static MenuActivity startApp() throws InterruptedException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The grant is delivered directly, since no permission dialog is shown in tests.
        menu.onRequestPermissionsResult(289, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File lastIcon = new File(AppPaths.getBorderThemeFile("icon_bother10.png"));
        // These two files are taken as the signs that copying has finished.
        waitFor(() -> lastIcon.exists() && new File(AppPaths.getAniThemeFile("theme1/d1.png")).exists());
        return menu;
    }

    // runs the main looper until the condition holds, while background threads work
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs posted main-thread work such as onPostExecute, and the sleep gives
            // background threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // runs the main looper for a while, for background work that leaves no sign when it is done
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Goes through waitFor so the main looper keeps running during the wait.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    // the first view under root whose background or picture was made from the drawable resource
    public static View withBackground(View root, int resId) {
        if (root.getBackground() != null && shadowOf(root.getBackground()).getCreatedFromResId() == resId) return root;
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == resId) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withBackground(((ViewGroup) root).getChildAt(i), resId);
                if (found != null) return found;
            }
        }
        return null;
    }

    // the first text view under root that shows the text
    public static TextView withText(View root, String text) {
        // contentEquals compares only the characters, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // the first view of the type under root
    public static <T extends View> T first(View root, Class<T> type) {
        // Depth-first and pre-order; root itself counts.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // what a command writes to its standard output
    public static byte[] output(String... command) throws Exception {
        // Reads standard output to its end, without waiting for exit or reading standard error.
        return new ProcessBuilder(command).start().getInputStream().readAllBytes();
    }

    // a file's real length in milliseconds, as ffprobe measures it
    public static long measure(String path) throws Exception {
        String seconds = new String(output("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)).trim();
        // Seconds to milliseconds, rounded, e.g. 12.3456 gives 12346.
        return Math.round(Double.parseDouble(seconds) * 1000);
    }

    // tells Robolectric's media classes the real length of a file, as the app reads it
    public static long tellMedia(String path) throws Exception {
        long ms = measure(path);
        String value = String.valueOf(ms);
        // Registered under the plain path, the uri form and the media player source, so each way
        // the app opens the file sees the same length.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, value);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, value);
        // A preparation delay of 0 makes the player prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        return ms;
    }

    // runs ffmpeg with the arguments, for test material
    public static void ffmpeg(String... args) throws Exception {
        // Four leading slots: quiet logging and -y, so existing outputs are overwritten.
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        // inheritIO puts ffmpeg's errors in the test log; a nonzero exit fails the test.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new AssertionError("ffmpeg failed");
    }

    // a tap as the touch listeners of the app's buttons see it
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up share a time at point (1,1) inside the view, so no long press is seen.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs the work the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
