/*
 * One test walks the menu from a first start. It checks the storage request and the ten bundled
 * frames with their icons. It taps each button that has a touch listener and expects the matching
 * screen. It checks that back opens the other apps and that the privacy icon opens a policy page
 * which the content server actually serves.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.ladyload.AllBanerActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void startShowsTheMenuCopiesTheBundledFramesAndBackOpensOtherApps() throws Exception {
        // a new user is asked for storage, and granting it copies the bundled frames and themes
        ContentServer server = AppTestSupport.startServer();
        MenuActivity menu = AppTestSupport.startApp();
        // startApp answers request code 289, so the menu must have asked with that code.
        assertEquals(289, shadowOf(menu).getLastRequestedPermission().requestCode);
        for (int i = 1; i <= 10; i++) {
            assertTrue(new File(AppPaths.getBorderThemeFile("bother" + i + ".png")).exists());
            assertTrue(new File(AppPaths.getBorderThemeFile("icon_bother" + i + ".png")).exists());
        }

        // the four buttons: Create Video, Photo Frames, My Video, Photo App
        FrameLayout root = menu.findViewById(R.id.layout_root);
        Class<?>[] screens = {GalleryActivity.class, ListFrameActivity.class, MyVideoActivity.class, AllBanerActivity.class};
        int button = 0;
        for (int i = 0; i < root.getChildCount() && button < screens.length; i++) {
            View child = root.getChildAt(i);
            // Children without a touch listener are not buttons; the buttons are met in child
            // order, which must match the order of screens.
            if (shadowOf(child).getOnTouchListener() == null) continue;
            AppTestSupport.tap(child);
            assertEquals(screens[button++].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Exactly four touch-driven children must have been found.
        assertEquals(4, button);

        // Back does not simply close the menu; it starts the other-apps screen.
        menu.onBackPressed();
        assertEquals(AllBanerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // the privacy icon opens the policy page of the server the setting names, and that server serves it
        AppTestSupport.withBackground(root, R.drawable.icon_private).performClick();
        String policy = shadowOf(menu).getNextStartedActivity().getDataString();
        // The URL is built from AppConfig.serverUrl, which startServer set to this server.
        assertEquals(server.url() + "/policy/policy.html", policy);
        // readUrl fetches the page over loopback, so the server is stopped only after this check.
        assertTrue(MediaUtils.readUrl(policy).contains("Privacy policy"));
        server.stop();
    }
}
