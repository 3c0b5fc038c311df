package com.elvitec;


import android.app.Activity;
import android.graphics.Bitmap;

import com.elvitec.bitmaputil.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

// Starts the app in its host, Robolectric, as a new user would, with the content server stand-in on
// loopback serving stubs/sample: opens the menu, grants storage, and writes a picture of the screen
// to target/menu.png. Run: mvn -q test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The server is never stopped, so it keeps serving for the whole run.
        System.out.println("Content server: " + AppTestSupport.startServer().url());
        MenuActivity menu = AppTestSupport.startApp();
        screenshot(menu, "menu");
        System.out.println("App folder: " + AppPaths.rootDir);
    }

    static void screenshot(Activity activity, String name) {
        // Captures the whole window, not just the content view.
        Bitmap bitmap = MediaUtils.captureView(activity.getWindow().getDecorView());
        // target is taken relative to the working directory.
        String path = MediaUtils.saveBitmap(bitmap, new File("target").getAbsolutePath(), name + ".png");
        System.out.println("Screen: " + path);
    }
}
